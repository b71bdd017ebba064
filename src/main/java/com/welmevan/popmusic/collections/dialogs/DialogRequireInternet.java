/*
 * Prompts the user to turn on a network connection. On approval it opens the system settings
 * screen before finishing. The result uses action internet_enable, with the choice under
 * isEnableInternet rather than isApproved.
 */
package com.welmevan.popmusic.collections.dialogs;

import android.content.Intent;
import android.provider.Settings;

import com.welmevan.popmusic.collections.R;

public class DialogRequireInternet extends PermissionConfirmationDialog {

    @Override
    protected Intent createResultIntent(boolean isApproved) {
        Intent intent = new Intent("internet_enable");
        intent.putExtra("isEnableInternet", isApproved);
        return intent;
    }

    @Override
    protected int getSecondMessage() {
        return R.string.msg_toast_connect_network;
    }

    @Override
    protected void finishWithResult(boolean isApproved) {
        if (isApproved) {
            // The settings screen is started first; the dialog then finishes without waiting for
            // its result.
            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1111);
        }
        super.finishWithResult(isApproved);
    }
}
