/*
 * A Scroller whose stored duration, 1000 ms unless setDuration changes it, replaces the duration
 * of every startScroll call.
 */
package com.welmevan.popmusic.collections.common;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

    private int duration = 1000;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The caller's duration is discarded, and the four-argument overload also uses the stored
     * value, so both entry points scroll for the same time.
     */
    @Override // android.widget.Scroller
    public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override // android.widget.Scroller
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
