/*
 * Shows that a ringtone download succeeded. It only supplies the title and message string
 * resources for DownloadSuccessDialog.
 */
package com.welmevan.popmusic.collections.dialogs;

import com.welmevan.popmusic.collections.R;

public class DialogDownloadRingSuccess extends DownloadSuccessDialog {

    @Override
    public int getFirstMessage() {
        return R.string.title_down_ringtone_success;
    }

    @Override
    protected int getSecondMessage() {
        return R.string.msg_down_ringtone_success;
    }
}
