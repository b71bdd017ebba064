/*
 * Feedback panel whose send and close buttons report to a RateCallback under a type code the
 * caller chooses. onFinishInflate looks up both buttons, then the protected bind methods attach
 * click listeners that forward that code.
 */
package com.welmevan.popmusic.collections.ui.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmevan.popmusic.collections.R;

public class FeedbackRateLayout extends RelativeLayout {

    /**
     * Read on each click, so it may be set before or after binding; while null, clicks do nothing.
     */
    protected RateCallback callback;

    protected TextView sendButton;
    protected TextView closeFeedbackButton;

    public FeedbackRateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onCloseFeedbackClicked(int typeRate, View view) {
        if (this.callback != null) {
            this.callback.onRateDismissed(typeRate);
        }
    }

    private void onSendClicked(int typeRate, View view) {
        if (this.callback != null) {
            this.callback.onRatingSubmitted(typeRate, null);
        }
    }


    /**
     * Takes effect only after onFinishInflate has found the close button; before that the field is
     * null and no listener is attached.
     */
    protected void bindCloseFeedback(int typeRate) {
        if (null != this.closeFeedbackButton) {
            findViewById(R.id.btn_close_feedback).setOnClickListener(view -> FeedbackRateLayout.this.onCloseFeedbackClicked(typeRate, view));
        }
    }

    /**
     * Same precondition as bindCloseFeedback; the captured typeRate is later passed unchanged to
     * onRatingSubmitted with a null bundle.
     */
    protected void bindSendButton(int typeRate) {
        if (null != this.sendButton) {
            this.sendButton.setOnClickListener(view -> FeedbackRateLayout.this.onSendClicked(typeRate, view));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.sendButton = findViewById(R.id.btn_send);
        this.closeFeedbackButton = findViewById(R.id.btn_close_feedback);
    }

    public void setCallback(RateCallback callback) {
        this.callback = callback;
    }
}
