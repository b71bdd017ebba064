/*
 * Confirms setting a ringtone. It keeps the inherited dialog, supplies setting_confirm_ring as the
 * second message, and reports the choice as action confirmSettingRingtone with isApproved.
 */
package com.welmevan.popmusic.collections.dialogs;

import android.content.Intent;

import com.welmevan.popmusic.collections.R;

public class DialogConfirmSetting extends PermissionConfirmationDialog {

    @Override
    protected Intent createResultIntent(boolean isApproved) {
        Intent intent = new Intent("confirmSettingRingtone");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected int getSecondMessage() {
        return R.string.setting_confirm_ring;
    }
}
