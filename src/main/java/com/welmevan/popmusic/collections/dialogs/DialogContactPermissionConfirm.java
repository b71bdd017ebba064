/*
 * Asks for the permissions needed before a ringtone can be set and lists two requests: one that
 * depends on the OS version, and one for contacts. On Android Q and later the first request is the
 * set-ringtone permission; below Q it is storage. The result goes out as CloseDetailActivity, with
 * SendFrom set to this class's simple name to tell it apart from the other dialogs that send the
 * same action.
 */
package com.welmevan.popmusic.collections.dialogs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.welmevan.popmusic.collections.R;

public class DialogContactPermissionConfirm extends PermissionConfirmationDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inherited onCreate gets an empty bundle, so no saved state is reused.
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

        setTitle2Text(R.string.permission_contact_title);
        setDescription2Text(R.string.permission_contact);
        setYesButtonText(R.string.allow);
        setNoButtonText(R.string.deny);
    }


    @Override
    protected Intent createResultIntent(boolean isApproved) {
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", DialogContactPermissionConfirm.class.getSimpleName());
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    public int getSecondMessage() {
        return R.string.permission_require;
    }
}
