/*
 * Receives results from the rating layouts, keyed by each layout's type code.
 */
package com.welmevan.popmusic.collections.ui.rate;

import android.os.Bundle;

public interface RateCallback {
    void onRatingSubmitted(int typeRate, Bundle bundle);

    void onRateDismissed(int typeRate);

    void onRemindLater(int typeRate);
}
