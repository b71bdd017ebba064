/*
 * Shows one permission request, chosen by OS version: the set-ringtone permission on Android Q and
 * later, storage below Q. Saved state is cleared before the inherited setup. The result goes out
 * as CloseDetailActivity, tagged with this class's simple name in SendFrom.
 */
package com.welmevan.popmusic.collections.dialogs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.welmevan.popmusic.collections.R;

/**
 * Asks the user for the permissions needed to set a ringtone.
 */
public class DialogPermissionConfirm extends PermissionConfirmationDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            savedInstanceState.clear();
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            setTitle1Text(R.string.permission_set_ring_title);
            setDescription1Text(R.string.permission_set_ringtone);
        } else {
            setTitle1Text(R.string.permission_storage_title);
            setDescription1Text(R.string.permission_storage);
        }

        setYesButtonText(R.string.allow);
        setNoButtonText(R.string.deny);
    }


    @Override
    protected Intent createResultIntent(boolean isApproved) {
        Intent intent = new Intent("CloseDetailActivity");
        // SendFrom tells this apart from DialogContactPermissionConfirm and
        // DialogSettingRingtoneSuccess, which send the same action.
        intent.putExtra("SendFrom", DialogPermissionConfirm.class.getSimpleName());
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

}
