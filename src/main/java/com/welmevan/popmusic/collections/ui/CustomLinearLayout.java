/*
 * Linear layout whose own drawing is scaled uniformly about its centre by a factor set through
 * setScaleBoth, which also triggers a redraw.
 */
package com.welmevan.popmusic.collections.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {
    // Full size until setScaleBoth is called.
    private float scale = 1f;


    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int w = getWidth();
        int h = getHeight();

        // The pivot is the centre in whole pixels, from integer division: a 201x100 layout at
        // scale 0.5 shrinks toward (100, 50).
        canvas.scale(scale, scale, w / 2, h / 2);

        super.onDraw(canvas);

    }

    public void setScaleBoth(float scale) {
        this.scale = scale;
        invalidate();
    }
}
