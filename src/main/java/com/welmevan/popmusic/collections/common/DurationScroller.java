package com.welmevan.popmusic.collections.common;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose animations always last the configured duration, which is 1000 ms unless
 * changed.
 */
public class DurationScroller extends Scroller {

    private int duration = 1000;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int i) {
        this.duration = i;
    }

    @Override // android.widget.Scroller
    public void startScroll(int i, int i2, int i3, int i4, int i5) {
        // Ignores the duration the caller passes and uses this.duration instead.
        super.startScroll(i, i2, i3, i4, this.duration);
    }

    @Override // android.widget.Scroller
    public void startScroll(int i, int i2, int i3, int i4) {
        super.startScroll(i, i2, i3, i4, this.duration);
    }
}
