/*
 * Shows a dialog-styled activity after a download and reports the user's answer by broadcast. The
 * yes and no buttons, the back key and a touch outside the window all go through
 * sendUnlockBroadcast. That method sends the answer with the current dontShowAgain value and then
 * finishes. The checkbox and its label only update dontShowAgain, and subclasses can change the
 * two texts by overriding the message getters.
 */
package com.welmevan.popmusic.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welmevan.popmusic.collections.R;

public class DownloadSuccessDialog extends AppCompatActivity {

    protected boolean dontShowAgain = false;
    private CheckBox dontShowCheckBox;

    protected int getFirstMessage() {
        return R.string.title_down_ringtone_success;
    }

    protected int getSecondMessage() {
        return R.string.msg_down_ringtone_success;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            // Because of the outside-touch flags set in onCreate, a tap outside the window arrives
            // here and counts as a refusal.
            sendUnlockBroadcast(false);
            return true;
        }
        return super.onTouchEvent(event);
    }

    protected void sendUnlockBroadcast(Boolean isApproved) {
        Intent intent = new Intent("UnlockItem");
        // Uses the runtime class, so a subclass reports its own simple name.
        intent.putExtra("SendFrom", this.getClass().getSimpleName());
        intent.putExtra("isApproved", isApproved);
        intent.putExtra("dontShowAgain", dontShowAgain);
        getApplicationContext().sendBroadcast(intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        sendUnlockBroadcast(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Discarding the saved state means super.onCreate restores nothing from an earlier
            // instance.
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_successfull);
        setFinishOnTouchOutside(false);

        // The window takes 70% of the screen width, truncated to an int: for 1080 px it is 756 px.
        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.7);
        getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Not-touch-modal lets touches outside pass to windows behind, while watch-outside-touch
        // still delivers an ACTION_OUTSIDE event to onTouchEvent.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        findViewById(R.id.btn_no).setOnClickListener(new ButtonClickListener());
        findViewById(R.id.btn_yes).setOnClickListener(new ButtonClickListener());
        dontShowCheckBox = findViewById(R.id.icon_check_popup);
        dontShowCheckBox.setOnClickListener(new ButtonClickListener());
        findViewById(R.id.txt_dont_show_popup).setOnClickListener(new ButtonClickListener());
        ((TextView)findViewById(R.id.first_message)).setText(getFirstMessage());
        ((TextView)findViewById(R.id.second_message)).setText(getSecondMessage());
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // The checkbox toggles itself and the label toggles it by code; both then fall through
            // to copy its state into dontShowAgain, while the buttons return early after
            // broadcasting.
            if(v.getId() == R.id.icon_check_popup)//just check, don't have action
            {
            }else if(v.getId() == R.id.txt_dont_show_popup){
                dontShowCheckBox.setChecked(!dontShowCheckBox.isChecked());
            }else{
                sendUnlockBroadcast(v.getId() == R.id.btn_yes);
                return;
            }
            dontShowAgain = dontShowCheckBox.isChecked();
        }
    }
}
