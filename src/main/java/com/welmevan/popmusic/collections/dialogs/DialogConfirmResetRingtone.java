/*
 * Confirms resetting the ringtone. It keeps the inherited dialog, supplies
 * msg_confirm_reset_ringtone as the second message, and reports the choice as action
 * confirmResetRingtone with isApproved.
 */
package com.welmevan.popmusic.collections.dialogs;

import android.content.Intent;

import com.welmevan.popmusic.collections.R;

public class DialogConfirmResetRingtone extends PermissionConfirmationDialog {
    @Override
    protected Intent createResultIntent(boolean isApproved) {
        Intent intent = new Intent("confirmResetRingtone");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected int getSecondMessage() {
        return R.string.msg_confirm_reset_ringtone;
    }
}
