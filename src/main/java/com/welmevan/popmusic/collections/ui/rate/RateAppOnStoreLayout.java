/*
 * Prompt with only a rate button and a close button, each forwarding type code 3 to the callback;
 * rate sends a null bundle. Listeners are attached in onFinishInflate, once the child views exist.
 */
package com.welmevan.popmusic.collections.ui.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welmevan.popmusic.collections.R;

public class RateAppOnStoreLayout extends LinearLayout {

    /**
     * Read on each click and may stay null, in which case clicks are ignored.
     */
    private RateCallback callback;

    public RateAppOnStoreLayout(Context context,
                                AttributeSet attrs) {
        super(context, attrs);
    }


    private void onRateClicked(View view) {
        if (this.callback != null) {
            this.callback.onRatingSubmitted(3, null);
        }

    }

    private void onCloseClicked(View view) {
        if (this.callback != null) {
            this.callback.onRateDismissed(3);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.btn_rate).setOnClickListener(view -> RateAppOnStoreLayout.this.onRateClicked(view));
        findViewById(R.id.btn_close_rate).setOnClickListener(view -> RateAppOnStoreLayout.this.onCloseClicked(view));
    }

    public void setCallback(RateCallback callback) {
        this.callback = callback;
    }
}
