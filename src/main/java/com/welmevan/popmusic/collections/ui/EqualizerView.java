/*
 * Animated equalizer made of vertical bars in a horizontal row, configured from XML attributes or
 * from setters that rebuild every bar. In normal mode startAnimation plays an endless set that
 * moves each bar's scaleY through random keyframes, and stopAnimation pauses it and shrinks the
 * bars to a tenth. Both sets are built once per set of bars and reused. In power save mode with
 * battery-safe mode on, a background thread instead posts random bar heights every 80 ms while
 * playing is true, and stopping rebuilds the bars.
 */
package com.welmevan.popmusic.collections.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.StyleableIds;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class EqualizerView extends LinearLayout {

    // Copy-on-write, so the battery-safe thread can walk the bars while the UI thread rebuilds them.
    CopyOnWriteArrayList<View> bars = new CopyOnWriteArrayList<>();

    /**
     * Shared scratch list: each build of the random or reset set clears and refills it before
     * passing it to playTogether.
     */
    ArrayList<Animator> animators = new ArrayList<>();
    AnimatorSet randomAnimator;
    AnimatorSet resetAnimator;

    /**
     * Volatile because the battery-safe thread reads it as its loop condition; setting it false
     * ends that loop after its current sleep.
     */
    volatile Boolean playing = false;
    int animationDuration = 3000;
    int barCount = 20;
    // -1 means the bars share the width by weight
    int barWidth = -1;
    int marginLeft = 1;
    int marginRight = 1;
    /**
     * Set from the first layout with a positive height; until then it is 0, and battery-safe bars
     * get height 0.
     */
    int viewHeight;
    boolean runInBatterySafeMode = false;
    private Thread batterySafeThread;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        createBars();
    }

    /**
     * Reads attributes by index into StyleableIds.attrsGroupOne and keeps the field defaults when
     * an attribute is absent; dimensions are truncated to whole pixels. The array is recycled in
     * finally, so it is released even if a read throws.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, StyleableIds.attrsGroupOne,
                0, 0
        );
        try {
            runInBatterySafeMode = a.getBoolean(7, false);
            a.getInt(2, Color.DKGRAY);
            animationDuration = a.getInt(0, 3000);
            barCount = a.getInt(3, 20);
            barWidth = (int) a.getDimension(4, -1);
            marginLeft = (int) a.getDimension(5, 1);
            marginRight = (int) a.getDimension(6, 1);
        } finally {
            a.recycle();
        }
    }

    /**
     * Builds barCount bars from the current fields and adds them as children, so callers run reset
     * first or bars pile up. With barWidth -1, which equals MATCH_PARENT, every bar gets weight 1
     * and the row width is shared equally; any width from 0 up is fixed, with weight 0.
     */
    private void createBars() {

        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        for (int i = 0; i < barCount; i++) {

            View child = new View(getContext());

            LayoutParams params = new LayoutParams(barWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            params.weight = barWidth > -1 ? 0 : 1;
            params.setMargins(marginLeft, 0, marginRight, 0);
            child.setLayoutParams(params);

            child.setBackgroundResource(R.drawable.bg_view_equalizer);
            this.addView(child);

            setPivots(child);
            bars.add(child);
        }

        // The listener is removed only on API 16 and later; on older versions it keeps updating
        // viewHeight on every layout.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getHeight() > 0) {
                            viewHeight = getHeight();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
        );

    }

    /**
     * Always false below API 21, so older devices always take the animator path.
     */
    private boolean isPowerSaveMode() {
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return pm.isPowerSaveMode();
        }
        return false;
    }


    /**
     * Nulling both sets makes startAnimation and stopAnimation rebuild them for the new bars. The
     * endless set is cancelled first, so it stops animating the removed bars.
     */
    private void reset() {
        if (randomAnimator != null) randomAnimator.cancel();
        this.removeAllViews();
        bars.clear();
        animators.clear();
        randomAnimator = null;
        resetAnimator = null;
    }

    /**
     * Puts the pivot on the bottom edge so scaleY grows and shrinks a bar from the bottom; it
     * waits for a layout because the height is 0 until then.
     */
    private void setPivots(final View child) {
        child.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (child.getHeight() > 0) {
                            child.setPivotY(child.getHeight());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                child.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
        );
    }

    /**
     * Start animating the EqualizerView.
     */
    public void startAnimation() {
        // Set before any branch so that a newly started thread enters its loop.
        playing = true;

        if (isPowerSaveMode()) {
            // In power save mode without battery-safe mode, nothing animates. A thread still
            // looping is kept rather than joined by a second one.
            if (runInBatterySafeMode && (batterySafeThread == null || !batterySafeThread.isAlive())) {
                batterySafeThread = new Thread(batterySafeRunnable);
                batterySafeThread.start();
            }
        } else {
            if (randomAnimator == null) {
                // The list may still hold the reset animators of an earlier stopAnimation.
                animators.clear();
                // Each bar gets its own 30 random keyframes in [0, 1), played back and forth
                // forever; the set's duration, 3000 ms by default, applies to every child
                // animator.
                for (int i = 0; i < bars.size(); i++) {
                    Random random = new Random();

                    float[] range = new float[30];

                    for (int j = 0; j < range.length; ++j) {
                        range[j] = random.nextFloat();
                    }

                    ObjectAnimator animator = ObjectAnimator.ofFloat(bars.get(i), "scaleY", range);
                    animator.setRepeatCount(ObjectAnimator.INFINITE);
                    animator.setRepeatMode(ObjectAnimator.REVERSE);

                    animators.add(animator);
                }

                randomAnimator = new AnimatorSet();
                randomAnimator.playTogether(animators);
                randomAnimator.setDuration(animationDuration);
                randomAnimator.setInterpolator(new LinearInterpolator());

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From API 19 a built set has been paused by stopAnimation, so it is resumed here
                // and never restarted; a running set is left alone.
                if (randomAnimator.isPaused()) {
                    randomAnimator.resume();
                }
                return;
            } else if (!randomAnimator.isStarted()) {
                // cannot start an animation if its already running (only pre kitkat)
            } else {
                return;
            }

            // Reached for a newly built set, or before API 19 for a set that stopAnimation ended.
            randomAnimator.start();
        }
    }

    public Boolean getPlaying() {
        return playing;
    }

    /**
     * Stop the animation.
     */
    public void stopAnimation() {
        playing = false;

        // Rebuilding restores the MATCH_PARENT height that the thread overwrote; the thread itself
        // stops through playing.
        if (isPowerSaveMode()) {
            if (runInBatterySafeMode) {
                reset();
                createBars();
            }
            return;
        }

        // Before API 19 the set is ended instead of paused, which jumps the bars to their final
        // keyframe.
        if (randomAnimator != null && randomAnimator.isRunning() && randomAnimator.isStarted()) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                randomAnimator.end();
            } else {
                randomAnimator.pause();
            }
        }

        // Shrinks every bar from its current scale to 0.1 in 200 ms; the set is built once per set
        // of bars and is not restarted while it is still started.
        if (resetAnimator == null) {

            animators.clear();
            for (int i = 0; i < bars.size(); i++) {
                animators.add(ObjectAnimator.ofFloat(bars.get(i), "scaleY", 0.1f));
            }

            resetAnimator = new AnimatorSet();
            resetAnimator.playTogether(animators);
            resetAnimator.setDuration(200);
        } else if (resetAnimator.isStarted()) {
            return;
        }

        resetAnimator.start();
    }

    /**
     * These setters rebuild the bars, which cancels any running animation; startAnimation must be
     * called again to animate the new bars.
     */
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        reset();
        createBars();
    }

    public void setBarColor(int color) {
        reset();
        createBars();
    }

    public void setBarColor(String colorString) {
        Color.parseColor(colorString);
        reset();
        createBars();
    }

    public void setBarCount(int barCount) {
        this.barCount = barCount;
        reset();
        createBars();
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        reset();
        createBars();
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
        reset();
        createBars();
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
        reset();
        createBars();
    }

    /**
     * Takes effect on the next startAnimation or stopAnimation, without a rebuild.
     */
    public void setRunInBatterySafeMode(boolean runInBatterySafeMode) {
        this.runInBatterySafeMode = runInBatterySafeMode;
    }

    /**
     * Bar heights change on the UI thread through post, while this thread only times the updates;
     * the posted runnables share one Random and all run on the UI thread. Example: viewHeight 200
     * and nextFloat 0.25 give a 50 px bar.
     */
    private Runnable batterySafeRunnable = new Runnable() {
        public void run() {
            Random random = new Random();

            while (playing) {

                for (final View bar : bars) {
                    bar.post(new Runnable() {
                        @Override
                        public void run() {
                            float height = random.nextFloat() * viewHeight;
                            LinearLayout.LayoutParams params = (LayoutParams) bar.getLayoutParams();
                            params.height = (int) height;
                            bar.setLayoutParams(params);
                            bar.invalidate();
                        }
                    });
                }

                // An interrupt is only printed; the loop keeps going until playing is false.
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    };
}
