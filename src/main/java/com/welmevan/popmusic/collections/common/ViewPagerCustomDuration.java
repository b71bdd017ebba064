package com.welmevan.popmusic.collections.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page-change animation length is set through setScrollDuration.
 */
public class ViewPagerCustomDuration extends ViewPager {

    private DurationScroller scroller = null;

    public ViewPagerCustomDuration(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupScroller();
    }

    // Replaces the pager's internal scroller so the scroll duration can be controlled.
    private void setupScroller() {
        try {
            // Looks up ViewPager's private field by the exact name "mScroller"; if the lookup or the set
            // fails, the exception is swallowed and the stock scroller stays in place.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            DurationScroller durationScroller = new DurationScroller(getContext(), new DecelerateInterpolator());
            // Stored before the reflective set, so if set fails, the scroller is kept here but the
            // pager never uses it.
            this.scroller = durationScroller;
            scrollerField.set(this, durationScroller);
        } catch (Exception unused) {
        }
    }

    /**
     * Has effect only if setupScroller installed the scroller; applies from the next scroll.
     */
    public void setScrollDuration(int duration) {
        if (this.scroller != null) {
            this.scroller.setDuration(duration);
        }
    }
}
