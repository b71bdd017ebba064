/*
 * Exit prompt that asks for an app rating before the app closes, shown as an untitled activity 70%
 * of the screen wide. bindViews wires five buttons to ButtonClickListener instances, each holding
 * an option label, and onClick branches on that label. Later, Yes, Send and Cancel show a thanks
 * toast and call finishAffinity. No swaps the rating buttons for a feedback form and keeps the
 * activity open. onDestroy re-enables the rater in MainActivity however the activity ends.
 */
package com.welmevan.popmusic.collections.dialogs;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welmevan.popmusic.collections.MainActivity;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.prefs.SettingsStore;

import lib.market.util.MarketHelper;

public class DialogExitActivity extends AppCompatActivity {

    private TextView rateYesButton;
    private TextView rateNoButton;
    private TextView rateCancelButton;
    private TextView rateSendButton;
    private TextView rateLaterButton;
    private EditText feedbackInput;

    /**
     * Each label must match a string checked in ButtonClickListener.onClick. A label that matches
     * none makes its click do nothing.
     */
    private void bindViews(){
        feedbackInput=this.findViewById(R.id.feedbackForm);
        this.rateNoButton=this.findViewById(R.id.btn_rate_no);
        this.rateNoButton.setOnClickListener(new ButtonClickListener("No"));
        this.rateYesButton=this.findViewById(R.id.btn_rate_yes);
        this.rateYesButton.setOnClickListener(new ButtonClickListener("Yes"));
        this.rateLaterButton=this.findViewById(R.id.btn_rate_later);
        this.rateLaterButton.setOnClickListener(new ButtonClickListener("Later"));
        this.rateSendButton=this.findViewById(R.id.btn_rate_send);
        this.rateSendButton.setOnClickListener(new ButtonClickListener("Send"));
        this.rateCancelButton=this.findViewById(R.id.btn_rate_cancel);
        this.rateCancelButton.setOnClickListener(new ButtonClickListener("Cancel"));

    }

    /**
     * Hides the three rating choices and shows the text input, leaving Send and Cancel as the
     * remaining buttons.
     */
    private void showFeedbackForm(){
        this.rateSendButton.setVisibility(View.VISIBLE);
        this.rateCancelButton.setVisibility(View.VISIBLE);
        this.rateLaterButton.setVisibility(View.GONE);
        this.rateYesButton.setVisibility(View.GONE);
        this.rateNoButton.setVisibility(View.GONE);
        this.feedbackInput.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            savedInstanceState.clear();
        super.onCreate(savedInstanceState);
        // Requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_dialog_exit);
        // Width is 70% of the screen, e.g. 1080 px gives 756 px.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*.7);
        this.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.bindViews();
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, whether from finishAffinity after a button or from the back key.
        MainActivity.setShowRater(true);
        super.onDestroy();
    }

    /**
     * The class is static, so the task holds no implicit reference to the activity, which finishes
     * right after execute. It sends the feedback text with the stored user email, the tag exit and
     * 0.
     */
    private static class FeedbackSendTask extends AsyncTask<String,Void,Void>
    {
        @Override
        public Void doInBackground(String... params) {
            ContentRepository.sendFeedback(params[0], SettingsStore.getInstance().getUserEmail(),"exit",0);
            return null;
        }
    }

    private class ButtonClickListener implements View.OnClickListener {
        private String option="";

        private ButtonClickListener(String option) {
            this.option = option;
        }

        public void onClick(View view) {
            Activity activity = DialogExitActivity.this;
            // Later stores false under dontshowagain, while Yes and No store true.
            if (this.option.equals("Later")) {
                SettingsStore.getInstance().put("dontshowagain", Boolean.FALSE);
                Toast.makeText(activity, R.string.thanks_for_use, Toast.LENGTH_LONG).show();
            } else if (this.option.equals("Yes")) {
                SettingsStore.getInstance().put("dontshowagain", Boolean.TRUE);
                Toast.makeText(activity, R.string.thanks_for_use, Toast.LENGTH_LONG).show();
                // Opens the store page for this app's own package name.
                MarketHelper.openStorePage(activity, activity.getPackageName());
            } else {
                if (this.option.equals("No")) {
                    // No returns early, so the activity stays open with the feedback form showing.
                    DialogExitActivity.this.showFeedbackForm();
                    SettingsStore.getInstance().put("dontshowagain", Boolean.TRUE);
                    return;
                }
                if (this.option.equals("Send")) {
                    String feedback = DialogExitActivity.this.feedbackInput.getText().toString();
                    // Blank or whitespace-only input is not sent, but the toast and finishAffinity
                    // still follow. For example, three spaces close the activity without starting
                    // the task.
                    if (!TextUtils.isEmpty(feedback) && feedback.trim().length() > 0) {
                        DialogExitActivity.FeedbackSendTask feedbackTask = new DialogExitActivity.FeedbackSendTask();
                        feedbackTask.execute(feedback);
                    }
                } else if (!this.option.equals("Cancel")) {
                    return;
                }
                // Reached only for Send and Cancel; any other label that is not Later, Yes or No
                // has already returned.
                Toast.makeText(activity, R.string.thanks_for_use, Toast.LENGTH_LONG).show();
            }
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity, so the app exits instead of returning to MainActivity.
            DialogExitActivity.this.finishAffinity();
        }
    }
}
