/*
 * Builds five TextView stars in a horizontal row of equal width. A tap recolours the stars up to
 * the tapped one and reports the rating to an optional listener.
 */
package com.welmevan.popmusic.collections.ui.rate;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Five stars in a row; tapping one rates 1 to 5 and lights the stars up to it.
 */
public class RatingBar extends LinearLayout {
    /**
     * Sets both the number of children built and the maxStars value passed to the listener.
     */
    private static final int STARS = 5;
    private OnRatingChangeListener listener;

    public interface OnRatingChangeListener {
        void onRatingChange(RatingBar ratingBar, int maxStars, int rating);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 1; i <= STARS; i++) {
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(32);
            star.setGravity(Gravity.CENTER);
            star.setTextColor(Color.LTGRAY);
            // The loop index is copied to a local so the click lambda can capture it.
            int rating = i;
            star.setOnClickListener(view -> select(rating));
            // Width 0 with weight 1 gives each star an equal fifth of the row.
            addView(star, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Child i is lit when i < rating. For example, rating 3 lights children 0, 1 and 2 and greys 3
     * and 4.
     */
    private void select(int rating) {
        for (int i = 0; i < STARS; i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? Color.parseColor("#FFB300") : Color.LTGRAY);
        }
        if (listener != null) {
            listener.onRatingChange(this, STARS, rating);
        }
    }
}
