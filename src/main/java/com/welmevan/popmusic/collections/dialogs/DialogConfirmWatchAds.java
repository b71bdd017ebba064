/*
 * Asks the user to confirm watching an ad, shown as a full-width sheet pinned to the bottom of the
 * screen. setContentView always loads dialog_invite_watch_ads, whatever id the caller passes.
 * onCreate then replaces the second message with an HTML-formatted version of
 * watch_ads_confirm_ring. The choice goes out as action confirmWatchAds with isApproved.
 */
package com.welmevan.popmusic.collections.dialogs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.welmevan.popmusic.collections.R;

public class DialogConfirmWatchAds extends PermissionConfirmationDialog {

    private Spanned toSpanned(String text) {
        // From Android N, fromHtml takes a mode flag; older versions only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
        }else {
            return Html.fromHtml(text);
        }
    }

    @Override
    protected Intent createResultIntent(boolean isApproved) {
        Intent intent = new Intent("confirmWatchAds");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected int getSecondMessage() {
        return R.string.watch_ads_confirm_ring;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics =  this.getResources().getDisplayMetrics();
        int dialogWidth = metrics.widthPixels;
        this.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        this.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        // Overwrites the plain text with styled spans built from the HTML in the string resource.
        // This relies on secondMessage being non-null at this point.
        secondMessage.setText(toSpanned(getBaseContext().getString(getSecondMessage())));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.dialog_invite_watch_ads);
    }
}
