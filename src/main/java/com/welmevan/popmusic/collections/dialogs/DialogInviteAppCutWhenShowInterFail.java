/*
 * Full-screen variant of the cut-app invite with its own layout, logging source interfail instead
 * of afterdown. onCreate wires only the close image, which finishes with false, and a touch
 * outside also closes the dialog. For an approval, createResultIntent logs open or install
 * depending on whether the cut app is installed, and skip otherwise, to both trackers. It then
 * returns confirmInviteCut with isApproved, the same action as the other invite dialog.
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

public class DialogInviteAppCutWhenShowInterFail extends PermissionConfirmationDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_invite_cut_when_show_inter_fail;
    }

    @Override
    protected Intent createResultIntent(boolean isApproved) {
        if (isApproved) {
            // Install status is read when the result is built, so the event reflects the state at
            // close time.
            if (AppLogger.isCutAppInstalled(this)) {
                Analytics.getInstance().logEvent("e2_invite_app_open");
                AnalyticsTracker.getInstance().logInvite("open", "interfail");
            } else {
                Analytics.getInstance().logEvent("e2_invite_app_install");
                AnalyticsTracker.getInstance().logInvite("install", "interfail");
            }
        } else {
            Analytics.getInstance().logEvent("e2_invite_app_skip");
            AnalyticsTracker.getInstance().logInvite("skip", "interfail");
        }
        Intent intent = new Intent("confirmInviteCut");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int dialogWidth = metrics.widthPixels;
        // The window fills the screen.
        this.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.MATCH_PARENT);
        setFinishOnTouchOutside(true);
        // img_close must exist in dialog_invite_cut_when_show_inter_fail, since this lookup is not
        // null-checked.
        findViewById(R.id.img_close).setOnClickListener(view -> onCloseClick(view));
    }

    private void onCloseClick(View view) {
        finishWithResult(false);
    }
}
