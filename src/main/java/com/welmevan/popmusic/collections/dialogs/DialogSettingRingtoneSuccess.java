/*
 * Shows success after a ringtone, notification or alarm sound is set, chosen by the
 * confirm_setting_success intent extra. getFirstMessage and getSecondMessage each read that extra:
 * key_save_alarm and key_save_notifi pick the alarm or notification strings, and any other value
 * picks the ringtone strings. The window is made non-modal and watches outside touches. In place
 * of the default outside-touch close, onTouchEvent broadcasts CloseDetailActivity with isApproved
 * false and finishes.
 */
package com.welmevan.popmusic.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.welmevan.popmusic.collections.R;

public class DialogSettingRingtoneSuccess extends PermissionConfirmationDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            savedInstanceState.clear();
        super.onCreate(savedInstanceState);
        // The default close on an outside touch is turned off; such touches are handled in
        // onTouchEvent instead.
        this.setFinishOnTouchOutside(false);
        // Not-touch-modal lets outside touches pass to the windows behind, and watch-outside-touch
        // still delivers ACTION_OUTSIDE here.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
    }

    @Override
    protected int getFirstMessage() {
        // Makes first_message visible while fetching its text, so that view must exist in the
        // layout.
        findViewById(R.id.first_message).setVisibility(View.VISIBLE);
        String type = getIntent().getStringExtra("confirm_setting_success");
        // Matching is exact and case-sensitive. For example, key_save_alarm selects the alarm
        // title, and any other string falls to the ringtone title.
        if (type.equals("key_save_alarm")) {
            return R.string.title_popup_set_alarm_succes;
        } else if (type.equals("key_save_notifi")){
            return R.string.title_popup_set_notifi_succes;
        } else {
            return R.string.title_popup_set_ringtone_succes;
        }
    }

    @Override
    protected Intent createResultIntent(boolean isApproved) {
        Intent intent = new Intent("CloseDetailActivity");
        // Same action as the two permission dialogs; SendFrom tells them apart.
        intent.putExtra("SendFrom", DialogSettingRingtoneSuccess.class.getSimpleName());
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected int getSecondMessage() {
        String type = getIntent().getStringExtra("confirm_setting_success");
        if (type.equals("key_save_alarm")) {
            return R.string.msg_popup_set_alarm_succes;
        } else if (type.equals("key_save_notifi")){
            return R.string.msg_popup_set_notifi_succes;
        } else {
            return R.string.msg_popup_set_ringtone_succes;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An outside touch broadcasts a not-approved close directly and finishes.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            Intent intent = new Intent("CloseDetailActivity");
            intent.putExtra("SendFrom", DialogSettingRingtoneSuccess.class.getSimpleName());
            intent.putExtra("isApproved", false);
            this.getApplicationContext().sendBroadcast(intent);
            this.finish();
            // Returning true marks the event consumed, so super does not handle it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
