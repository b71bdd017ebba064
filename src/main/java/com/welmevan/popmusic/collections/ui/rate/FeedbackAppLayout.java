/*
 * Feedback form of the rating flow. After inflation it finds six option check boxes and two text
 * fields, wires the buttons and logs that the form was shown. On send it builds a text report of
 * the checked options, any typed text and device details, and hands it with the star count and two
 * click flags to the RateCallback; close only reports dismissal. The star count comes from
 * setRateStatus and is 0 if that was never called.
 */
package com.welmevan.popmusic.collections.ui.rate;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;

public class FeedbackAppLayout extends LinearLayout {
    private EditText feedback5Input;

    private EditText othersInput;

    private CheckBox feedbackCheck1;
    private CheckBox feedbackCheck2;
    private CheckBox feedbackCheck3;
    private CheckBox feedbackCheck4;
    private CheckBox feedbackCheck5;
    private CheckBox feedbackCheck6;

    private int starCount;
    /**
     * Set by a click on the second option and by the fourth option being checked when the form is
     * built; both are cleared after each submit.
     */
    private boolean clickHardToUse = false;
    private boolean clickDontFindContent = false;

    private RateCallback callback;

    public FeedbackAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing is logged or sent without a callback. The form string is built before the flags are
     * stored, and that order matters: getFeedbackForm is what sets clickDontFindContent, so the
     * bundle carries its value for this submission.
     */
    private void onSendClicked(View v) {
        if (callback != null) {
            AnalyticsTracker.getInstance().logAction("e2_rate_popup_feedback_submit");
            com.welmevan.popmusic.collections.tracking.Analytics.getInstance().logEvent("e2_rate_popup_feedback_submit");
            Bundle dataSend = new Bundle();
            dataSend.putString("FeedbackContentKey", getFeedbackForm());
            dataSend.putInt("FeedbackStarKey", starCount);
            dataSend.putBoolean("ClickFeedbackHardToUseKey", clickHardToUse);
            dataSend.putBoolean("ClickFeedbackDontFindContentKey", clickDontFindContent);

            // The same number identifies this form in both onRatingSubmitted and onRateDismissed.
            callback.onRatingSubmitted(4, dataSend);
            clickHardToUse = false;
            clickDontFindContent = false;
        }
    }

    private void onCloseClicked(View v) {
        if (callback != null) {
            callback.onRateDismissed(4);
        }
    }

    /**
     * Fires on every click, so unchecking the option still leaves the flag set until the next
     * submit.
     */
    private void onCheck2Clicked(View v) {
        clickHardToUse = true;
    }

    /**
     * Visibility flips on each click rather than following the checked state.
     */
    private void toggleFeedback5Input(View v) {
        feedback5Input.setVisibility(feedback5Input.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    /**
     * Each checked option adds its label and a newline; options five and six also add, after a
     * colon, the text typed in their field. The lines fill the feedback_form string resource, and
     * the device details are appended after it. The context must be an Activity, because the cast
     * reads the display size through its window manager.
     */
    private String getFeedbackForm() {
        StringBuilder builder = new StringBuilder();
        if (feedbackCheck1.isChecked()) {
            builder.append(getContext().getString(R.string.send_feedback_1) + "\n");
        }

        if (feedbackCheck2.isChecked()) {
            builder.append(getContext().getString(R.string.send_feedback_2) + "\n");
        }

        if (feedbackCheck3.isChecked()) {
            builder.append(getContext().getString(R.string.send_feedback_3) + "\n");
        }

        if (feedbackCheck4.isChecked()) {
            clickDontFindContent = true;
            builder.append(getContext().getString(R.string.send_feedback_4) + "\n");
        }

        if (feedbackCheck5.isChecked()) {
            builder.append(getContext().getString(R.string.send_feedback_5) + ": " + feedback5Input.getText() + "\n");
        }

        if (feedbackCheck6.isChecked()) {
            builder.append(getContext().getString(R.string.dialog_feedback_app_others) + ": " + othersInput.getText() + "\n");
        }

        String feedbackForm = builder.toString();
        String form = getContext().getString(R.string.feedback_form, feedbackForm);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // Density times 160 gives dots per inch, so density 2.0 gives 320.0.
        float densityDpi = getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT;

        StringBuilder deviceInfo = new StringBuilder();
        deviceInfo.append("\nVERSION.RELEASE : " + Build.VERSION.RELEASE)
                .append("\nVERSION.SDK.NUMBER : " + Build.VERSION.SDK_INT)
                .append("\nCPU : " + Build.CPU_ABI)
                .append("\nHardware : " + Build.HARDWARE)
                .append("\nManufacturer : " + Build.MANUFACTURER)
                .append("\nModel : " + Build.MODEL)
                .append("\nScreen size : " + width + "x" + height)
                .append("\nScreen density : " + densityDpi);
        return form + deviceInfo.toString();
    }

    /**
     * Toggles between INVISIBLE and VISIBLE, so the hidden field still takes up its space, unlike
     * the fifth option's field, which uses GONE.
     */
    private void toggleOthersInput(View v) {
        othersInput.setVisibility(othersInput.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        feedback5Input = findViewById(R.id.edt_feedback_5);
        othersInput = findViewById(R.id.edt_others_feedback);

        feedbackCheck1 = findViewById(R.id.feedback_default_1);
        feedbackCheck2 = findViewById(R.id.feedback_default_2);
        feedbackCheck3 = findViewById(R.id.feedback_default_3);
        feedbackCheck4 = findViewById(R.id.feedback_default_4);
        feedbackCheck5 = findViewById(R.id.feedback_default_5);
        feedbackCheck6 = findViewById(R.id.feedback_default_6);

        // The send and close buttons are looked up without a null check, so the inflated layout
        // must contain both; the option boxes are null-checked only for listener wiring.
        findViewById(R.id.btn_send).setOnClickListener(v -> onSendClicked(v));
        findViewById(R.id.btn_close_feedback).setOnClickListener(v -> onCloseClicked(v));

        if (feedbackCheck2 != null) {
            feedbackCheck2.setOnClickListener(v -> onCheck2Clicked(v));
        }

        if (feedbackCheck5 != null) {
            feedbackCheck5.setOnClickListener(v -> toggleFeedback5Input(v));
        }

        if (feedbackCheck6 != null) {
            feedbackCheck6.setOnClickListener(v -> toggleOthersInput(v));
        }

        AnalyticsTracker.getInstance().logAction("e2_rate_popup_feedback_show");
        com.welmevan.popmusic.collections.tracking.Analytics.getInstance().logEvent("e2_rate_popup_feedback_show");
    }

    public void setCallback(RateCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads StarCountKey; a bundle without that key yields 0.
     */
    public void setRateStatus(Bundle extra) {
        starCount = extra.getInt("StarCountKey");
    }
}
