/*
 * Asks the user to confirm a download. It labels the buttons allow and deny download, supplies its
 * own second message, and reports the choice as action confirm_download with isApproved.
 */
package com.welmevan.popmusic.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;

import com.welmevan.popmusic.collections.R;

public class DialogConfirmDownload extends PermissionConfirmationDialog {

    @Override
    protected Intent createResultIntent(boolean isApproved) {
        Intent intent = new Intent("confirm_download");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected int getSecondMessage() {
        return R.string.download_confirm_ring;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing the bundle before super means the inherited onCreate receives it empty, so no
        // saved state from an earlier instance is reused.
        if (savedInstanceState != null)
            savedInstanceState.clear();
        super.onCreate(savedInstanceState);

        setYesButtonText(R.string.allow_download);
        setNoButtonText(R.string.deny_download);
    }
}
