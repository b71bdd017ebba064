/*
 * Rewarded-invite dialog, 90% of the screen wide, using the style_dialog_watch_ads window
 * animations. setContentView always loads dialog_invite_rewarded and ignores the id it is given.
 * It reuses the confirmWatchAds action but adds inviteRewarded set to true, so a receiver of that
 * action can tell this dialog from DialogConfirmWatchAds.
 */
package com.welmevan.popmusic.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welmevan.popmusic.collections.R;

public class DialogInviteRewarded extends PermissionConfirmationDialog {
    @Override
    protected int getFirstMessage() {
        return R.string.title_invite_reward;
    }

    @Override
    protected Intent createResultIntent(boolean isApproved) {
        Intent intent = new Intent("confirmWatchAds");
        intent.putExtra("isApproved", isApproved);
        intent.putExtra("inviteRewarded",true);
        return intent;
    }

    @Override
    protected int getSecondMessage() {
        return R.string.desc_invite_reward;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics =  this.getResources().getDisplayMetrics();
        // For example, 1080 px gives 972 px.
        int dialogWidth = (int)(metrics.widthPixels * 0.9);
        this.getWindow().setWindowAnimations(R.style.style_dialog_watch_ads);
        this.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.dialog_invite_rewarded);
    }
}
