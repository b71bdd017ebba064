/*
 * Text view that sets AppLogger.getRegularFont for its context after the superclass constructor
 * has applied the XML attributes, so it replaces any typeface those attributes chose.
 */
package com.welmevan.popmusic.collections.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.welmevan.popmusic.collections.common.AppLogger;

public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    private void applyFont(Context context) {
        Typeface typeface = AppLogger.getRegularFont(context);
        setTypeface(typeface);
    }
}
