/*
 * Star-rating panel: inflation wires the rating bar and the rate and close buttons. Each star
 * change stores the rating and shows a matching status text and color. The first change also
 * reveals the status with an animation and enables the rate button. Rate and close report to the
 * callback under type code 2, and rate carries a Bundle built from the stored rating.
 */
package com.welmevan.popmusic.collections.ui.rate;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmevan.popmusic.collections.R;

public class RateAppLayout extends LinearLayout {

    /**
     * Moves from PREPARE to RATED on the first rating change and never goes back, so the reveal
     * runs once.
     */
    enum RateState {
        PREPARE, RATED
    }

    /**
     * Ordinals line up with star counts, from HATE at 1 to VERY_LIKE at 5, and NOT_SET at 0
     * matches the initial rating.
     */
    enum RateLevel {
        NOT_SET, HATE, DISLIKE, JUST_OK, LIKE, VERY_LIKE
    }

    private RateState state = RateState.PREPARE;

    private RatingBar ratingBar;
    private TextView statusText;
    private TextView rateButton;
    private LinearLayout msgLayout;

    private int rating = 0;
    private RateCallback callback;

    public RateAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Picks the text by comparing the star count with RateLevel ordinals, so 3 stars picks the
     * just-ok string. A value outside 1..5 changes neither text nor color but still triggers the
     * first-time reveal.
     */
    private void onRatingChanged(RatingBar ratingBar, int maxStars,
                                 int rating) {
        this.rating = rating;
        if (rating == RateLevel.HATE.ordinal()) {
            this.statusText.setText(getResources().getText(R.string.rate_hate_status));
            this.statusText.setTextColor(Color.parseColor("#e02020"));
        } else if (rating == RateLevel.DISLIKE.ordinal()) {
            this.statusText.setText(getResources().getText(R.string.rate_dislike_status));
            this.statusText.setTextColor(Color.parseColor("#e02020"));
        } else if (rating == RateLevel.JUST_OK.ordinal()) {
            this.statusText.setText(getResources().getText(R.string.rate_just_ok_status));
            this.statusText.setTextColor(Color.parseColor("#18bc97"));
        } else if (rating == RateLevel.LIKE.ordinal()) {
            this.statusText.setText(getResources().getText(R.string.rate_like_status));
            this.statusText.setTextColor(Color.parseColor("#03bb00"));
        } else if (rating == RateLevel.VERY_LIKE.ordinal()) {
            this.statusText.setText(getResources().getText(R.string.rate_very_like_status));
            this.statusText.setTextColor(Color.parseColor("#03bb00"));
        }
        // On the first call only, this hides the message area, animates the status in and enables
        // the rate button; later calls just swap text and color.
        if (this.state == RateState.PREPARE) {
            this.state = RateState.RATED;
            msgLayout.setVisibility(View.INVISIBLE);
            Animation inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.show_status_rate_app);
            this.statusText.startAnimation(inAnim);
            this.statusText.setVisibility(View.VISIBLE);
            this.rateButton.setEnabled(true);
        }
    }

    private void onRateClicked(View view) {
        if (this.callback != null) {
            Bundle result = new Bundle();
            // Stars 1 to 4 add the shown status text and the count, so 3 stars gives the just-ok
            // text, StarCountKey 3 and RateStarKey false. Five stars adds only RateStarKey true.
            if (this.rating > RateLevel.NOT_SET.ordinal() && this.rating < RateLevel.VERY_LIKE.ordinal()) {
                result.putString("RateStatusKey", this.statusText.getText().toString());
                result.putInt("StarCountKey", this.rating);
            }
            result.putBoolean("RateStarKey", this.rating == RateLevel.VERY_LIKE.ordinal());
            this.callback.onRatingSubmitted(2, result);
        }

    }


    private void onCloseClicked(View view) {
        if (this.callback != null) {
            this.callback.onRateDismissed(2);
        }
    }

    /**
     * Child views exist only after inflation, so all lookups and listener wiring happen here
     * rather than in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.msgLayout = findViewById(R.id.layout_dialog_rate_msg);
        this.statusText = findViewById(R.id.txt_rate_status);
        this.rateButton = findViewById(R.id.btn_rate);
        this.ratingBar = findViewById(R.id.ratingBar);
        this.ratingBar
                .setOnRatingChangeListener((bar, maxStars, rating) -> RateAppLayout.this.onRatingChanged(bar, maxStars, rating));
        this.rateButton.setOnClickListener(view -> RateAppLayout.this.onRateClicked(view));
        findViewById(R.id.btn_close_rate).setOnClickListener(view -> RateAppLayout.this.onCloseClicked(view));
    }

    /**
     * Read on each click; with no callback set, rate and close clicks are ignored.
     */
    public void setCallback(RateCallback callback) {
        this.callback = callback;
    }
}
