/*
 * Invites the user to open or install a separate cut app, in a dialog 95% of the screen wide built
 * from its own layout. The positive label and the logged event both follow
 * AppLogger.isCutAppInstalled: open when it is installed, install otherwise. A tap on the invite
 * area finishes with true and the close image with false. createResultIntent then logs open,
 * install or skip to both trackers with source afterdown and returns a confirmInviteCut intent.
 */
package com.welmevan.popmusic.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.tracking.Analytics;

public class DialogConfirmInviteAppCut extends PermissionConfirmationDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_invite_app_cut_ringtone;
    }

    @Override
    protected Intent createResultIntent(boolean isApproved) {
        if (isApproved) {
            // Install status is checked again when the result is built rather than reused from
            // onCreate. If it changed while the dialog was open, the logged event follows the
            // current state.
            if (AppLogger.isCutAppInstalled(this)) {
                Analytics.getInstance().logEvent("e2_invite_app_open");
                AnalyticsTracker.getInstance().logInvite("open", "afterdown");
            } else {
                Analytics.getInstance().logEvent("e2_invite_app_install");
                AnalyticsTracker.getInstance().logInvite("install", "afterdown");
            }
        } else {
            Analytics.getInstance().logEvent("e2_invite_app_skip");
            AnalyticsTracker.getInstance().logInvite("skip", "afterdown");
        }
        Intent intent = new Intent("confirmInviteCut");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // 95% of screen width, e.g. 1080 px gives 1026 px.
        int dialogWidth = (int)(0.95f * metrics.widthPixels);
        this.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        // Lets a touch outside the window close the dialog.
        setFinishOnTouchOutside(true);
        setYesButtonText((AppLogger.isCutAppInstalled(this)
                ? R.string.invite_cut_btn_open : R.string.invite_cut_install));
        // Neither lookup is null-checked, so the layout from getLayoutId must contain
        // layout_btn_invite_cut and img_close.
        findViewById(R.id.layout_btn_invite_cut).setOnClickListener(view -> onPositiveClick(view));
        findViewById(R.id.img_close).setOnClickListener(view -> onCloseClick(view));
    }

    private void onPositiveClick(View view) {
        finishWithResult(true);
    }

    private void onCloseClick(View view) {
        finishWithResult(false);
    }
}
