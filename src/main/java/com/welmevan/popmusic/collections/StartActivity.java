/*
 * Splash activity that launches MainActivity, passing on a search key taken from a deep link or an
 * intent extra. initContent parses the link, starts a looping bar animation and routes a tap on
 * the start text to finish. onResume starts a 1.5 s timer once. When it ends, a first run (no
 * positive FirstOpenTime) shows the start container and waits for the tap; any other run calls
 * finish at once. finish is overridden so every exit path reports a notification open, launches
 * the main screen with the key, and handles the openApp extra before closing the splash.
 */
package com.welmevan.popmusic.collections;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.notify.NotifyHandler;

import java.util.Arrays;
import java.util.List;

import l.a.a.a;

// splash screen
public class StartActivity extends BaseActivity {
    /**
     * Empty means no key; MainActivity gets the extra only when this is non-empty.
     */
    private String searchKey = "";
    private StartTimer timer;

    private class StartTimer extends CountDownTimer {
        public StartTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Ticks are ignored; only the end of the countdown matters.
         */
        public void onTick(long millisUntilFinished) {
        }

        // vaoj main
        public void onFinish() {
            // A stored time of zero or less counts as first launch, so the user must tap the start
            // text to go on.
            if (SettingsStore.getInstance().getLong("FirstOpenTime", 0L) <= 0) {
                findViewById(R.id.container_start).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_bar_loading).setVisibility(View.GONE);
            } else {
                finish();
            }
        }
    }

    private void parseDeepLink() {
        Intent intent = getIntent();
        if ((intent != null) && (intent.getData() != null)) {
            String link = String.valueOf(intent.getData());
            List<String> segments = Arrays.asList(new String[]{"/tim-kiem/", "/bai-hat/", "/danh-muc/", "/top-news", "/top-downloads"});
            for (String sub : segments) {
                int index = link.indexOf(sub);
                // A segment at index 0, the very start of the link, is not matched.
                if (index > 0) {
                    if (sub.equals("/top-news")) {
                        this.searchKey = "topnew";
                    } else if (sub.equals("/top-downloads")) {
                        this.searchKey = "topdown";
                    } else {
                        this.searchKey = link.substring(index + sub.length());
                        this.searchKey = this.searchKey.replace(".html", "");
                        this.searchKey = this.searchKey.replace("_", " ");
                        this.searchKey = this.searchKey.replace("-", " ");
                        this.searchKey = this.searchKey.replace("%20", " ");
                        this.searchKey = this.searchKey.replace("+", " ");
                        // dots become spaces once, then double spaces collapse until none remain
                        String target = ".";
                        do {
                            this.searchKey = this.searchKey.replace(target, " ");
                            target = "  ";
                        } while (this.searchKey.contains("  "));
                    }
                    return;
                }
            }
        }
    }

    /**
     * The null check makes the timer start once per activity instance, so later resumes neither
     * restart nor extend the countdown.
     */
    private synchronized void startTimer() {
        if (timer == null) {
                    this.timer = new StartTimer(1500, 1000);
                    this.timer.start();
        }
    }

    // khởi tạo animation âm nhạc nhún
    private void startLoadingAnimations() {
        ImageView img_loading1 = findViewById(R.id.img_loading1);
        ImageView img_loading2 = findViewById(R.id.img_loading2);
        ImageView img_loading3 = findViewById(R.id.img_loading3);
        ImageView img_loading4 = findViewById(R.id.img_loading4);
        ImageView img_loading5 = findViewById(R.id.img_loading5);
        final Animation start1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start1);
        final Animation start2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start2);
        final Animation start3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start3);
        final Animation start4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start4);
        final Animation start5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start5);
        final Animation start5Reverse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start5_reverse);
        final Animation start4Reverse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start4_reverse);
        final Animation start3Reverse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start3_reverse);
        final Animation start2Reverse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start2_reverse);
        final Animation startReverse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start_reverse);

        // The animations chain in a loop: start1 starting launches bars 2 to 5, its end starts
        // startReverse, that start reverses bars 5 to 2, and its end restarts start1, running
        // until the views go away.
        img_loading1.startAnimation(start1);

        start1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                img_loading2.startAnimation(start2);
                img_loading3.startAnimation(start3);
                img_loading4.startAnimation(start4);
                img_loading5.startAnimation(start5);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                img_loading1.startAnimation(startReverse);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        startReverse.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                img_loading5.startAnimation(start5Reverse);
                img_loading4.startAnimation(start4Reverse);
                img_loading3.startAnimation(start3Reverse);
                img_loading2.startAnimation(start2Reverse);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                img_loading1.startAnimation(start1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * Tries a launch with custom transition animations; if that throws, it logs the error and
     * falls back to a plain launch that clears the task, carrying the same search key.
     */
    private void openMainActivity() {
        try{
            findViewById(R.id.progress_bar_loading).setVisibility(View.VISIBLE);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.show_main_activity, R.anim.hide_activity).toBundle();
            if (!TextUtils.isEmpty(this.searchKey)) {
                intent.putExtra("onSearchKey", this.searchKey);
            }
            // open main activity
            startActivity(intent, bundle);
        }catch (Exception e){
            AppLogger.logException(e);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!TextUtils.isEmpty(this.searchKey)) {
                intent.putExtra("onSearchKey", this.searchKey);
            }
            // open main activity
            startActivity(intent);
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);
        parseDeepLink(); // getIntent;
        startLoadingAnimations();
        findViewById(R.id.txt_start).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
    }

    /**
     * Cancelling the timer first stops onFinish from calling finish again after a tap has already
     * finished the splash.
     */
    public void finish() {
        if (timer != null) {
            timer.cancel();
        }
        String idLastSent = getIntent().getStringExtra("idLastSent");
        if (idLastSent != null && !idLastSent.isEmpty()) {
            // Reports the notification as opened and clears the launcher badge count.
            NotifyHandler.onNotificationSent(this, idLastSent, getIntent().getStringExtra("ntfType"));
            me.leolin.shortcutbadger.ShortcutBadger.removeCount(this.getApplicationContext());
        }
        // An onSearchKey extra replaces any key from the deep link, and it has to be set before
        // openMainActivity reads searchKey.
        String onSearchKey = getIntent().getStringExtra("onSearchKey");
        if (onSearchKey != null && !onSearchKey.isEmpty()) {
            this.searchKey = onSearchKey;
        }
        openMainActivity();
        String openAppKey = getIntent().getStringExtra("openApp");
        if (openAppKey != null && openAppKey.length() > 0) {
            a.l(this, openAppKey);
        }
        // The splash itself closes only after the main activity has been started.
        super.finish();
    }

    protected void onResume() {
        startTimer();
        super.onResume();
    }
}
