/*
 * Process-wide singleton that plays one Ringtone at a time through AudioPlayer and mirrors its
 * state onto a bound ProgressBar, an ImageView and two listeners. play() may return early;
 * otherwise prepareRingtone stops the previous item and picks a local file or a URL, and
 * loadAndPlay starts a 10-second PlaybackTimer before handing the path to AudioPlayer.
 * AudioPlayer's callbacks come back here: onPrepared cancels the timer and starts playback and
 * progress polling, and onCompletion reports finish and stops. onError, or the timer running out,
 * retries on the replacement domain through PlayStartTask or reports the error. All of these paths
 * share the playing and paused flags, and icon and listener updates are posted to the main thread.
 */
package com.welmevan.popmusic.collections.common.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.lifecycle.Lifecycle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welmevan.popmusic.collections.BaseActivity;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.ReportedException;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.NetworkUtils;
import com.welmevan.popmusic.collections.loader.ServerConfig;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.prefs.SettingsStore;

import e.b.b.b.n2;

import java.io.File;
import java.lang.ref.WeakReference;

public class RingtonePlayer implements AudioPlayer.PlaybackListener {

    private AudioPlayer audioPlayer;
    private ImageView imageView;
    private ProgressBar progressBar;

    /**
     * -1 means nothing is playing; prepareRingtone sets it from the ringtone id parsed as an
     * integer.
     */
    private int playingId = -1;
    private Runnable progressRunnable;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Reset to 1 for each new ringtone and replaced by AudioPlayer's duration once the ringtone is
     * prepared or resumed; getProgressPercent divides by it.
     */
    private int duration = 1;
    private Ringtone currentRingtone;
    private boolean paused = false;
    /**
     * The app-side flag, set as soon as loading starts. isPlayerPlaying instead asks the player,
     * so the two differ while a ringtone is loading.
     */
    private boolean playing = false;
    private String playPath;
    private boolean downloadMode = false;
    private boolean downloaded;
    /**
     * Normally true. When it is false, the next play() call only sets it back to true and returns;
     * the offline fallback in loadAndPlay clears it.
     */
    private boolean skipNextPlay = true;
    /**
     * Selects the page-specific icon and background variants in updateIcon. A null tag passed to
     * play() keeps the previous one.
     */
    private String pageTag;
    private FinishListener finishListener;
    private RingtoneStateListener stateListener;

    /**
     * Holds the player weakly, so a pending post does not keep it alive. Each run sets the bar and
     * calls startProgressUpdates, which reposts this runnable every 50 ms while the player reports
     * playing; that forms a polling loop that ends when playback stops or the callbacks are
     * removed.
     */
    private static class ProgressUpdater implements Runnable {

        private WeakReference<RingtonePlayer> playerRef;

        public ProgressUpdater(RingtonePlayer player) {
            playerRef = new WeakReference(player);
        }

        @Override
        public void run() {
            RingtonePlayer player = playerRef.get();
            if (player != null) {
                if (player.progressBar != null) {
                    player.progressBar.setProgress(player.getProgressPercent());
                }
                player.startProgressUpdates();
            }
        }
    }

    public interface RingtoneStateListener {
        void onPlaying(Ringtone ringtone);

        void onResume(Ringtone ringtone);

        void onError(Ringtone ringtone);

        void onStop(Ringtone ringtone);

        void onReset(Ringtone ringtone);

        void onPause(Ringtone ringtone);
    }

    @SuppressLint("StaticFieldLeak")
    private static RingtonePlayer instance;

    private RingtonePlayer() {
        audioPlayer = new AudioPlayer(this);
    }

    /**
     * Created lazily; after release() clears the instance, the next call builds a new AudioPlayer.
     */
    public static RingtonePlayer getInstance() {
        if (instance == null)
            instance = new RingtonePlayer();
        return instance;
    }

    private void resetProgress() {
        // The bar is copied to a local so the posted task resets the bar bound at call time, even
        // if bindViews replaces the field before the task runs.
        ProgressBar bar = progressBar;
        if (bar != null) {
            runOnMainThread(() -> resetProgressBar(bar));
        }
    }

    /**
     * Also stops the polling loop and drops the runnable, so the next startProgressUpdates creates
     * a new one.
     */
    private void resetProgressBar(ProgressBar progressBar) {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        if (progressRunnable != null) {
            uiHandler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    /**
     * markPlaying comes first so that the reset inside handlePlayError takes its playing branch
     * and clears the progress bar. Returns true only when the error path was taken.
     */
    private boolean handleNoNetwork(Context context, RingtonePlayer player, Ringtone ringtone) {
        if (ringtone.isOnline() && !NetworkUtils.checkNetwork(context, true)) {
            player.markPlaying();
            player.handlePlayError("", null);
            return true;
        }
        return false;
    }

    /**
     * If the player is not actually playing yet, for example while still loading, the load timer
     * is cancelled instead. Setting paused makes handlePrepared pause the ringtone once it becomes
     * ready.
     */
    public void pause() {
        if (isPlayerPlaying()) {
            audioPlayer.pause();
        } else {
            PlaybackTimer.cancelTimer();
        }
        playing = false;
        paused = true;
        notifyState("pause");
        updateIcon("pause");
    }

    /**
     * If the player is not playing, this resumes it and reads the duration again, so progress is
     * measured against the current item.
     */
    public void togglePlayPause() {
        markPlaying();
        if (isPlayerPlaying()) {
            pause();
        } else {
            audioPlayer.resume();
            duration = audioPlayer.getDuration();
            startPlaying();
            postShowProgress();
        }
    }

    /**
     * Returns without doing anything when a skip is pending, or when the activity's lifecycle
     * state is exactly STARTED; CREATED, RESUMED and the other states go on.
     */
    public synchronized void play(Ringtone ringtone, BaseActivity context, ProgressBar progressBar, ImageView imageView, String pageTag) {
        if (ringtone.isOnline()) {
            AppLogger.logDebug(">>>>> PlayURL: " + ringtone.getUrl());
        } else {
            AppLogger.logDebug(">>>>> PlayFile: " + ringtone.getFile());
        }
        if (!skipNextPlay) {
            skipNextPlay = true;
            return;
        }

        if (context.getLifecycle().getCurrentState() == Lifecycle.State.STARTED) {
            return;
        }
        prepareRingtone(ringtone, progressBar, imageView);
        if (pageTag != null) {
            this.pageTag = pageTag;
        }
        loadAndPlay(context);
    }

    /**
     * A missing local file (a media-store Uri counts as present) switches to the URL and marks the
     * ringtone online. The play count of the previous ringtone is logged before it is replaced.
     */
    private void prepareRingtone(Ringtone ringtone, ProgressBar progressBar, ImageView imageView) {
        // stop() also pauses the player and clears the id; reset() only touches flags, the icon
        // and the timer.
        if (isPlayerPlaying()) {
            stop();
        } else {
            reset();
        }
        // Set before loading, so the onPrepared callback is acted on instead of ignored.
        markPlaying();

        duration = 1;
        paused = false;
        downloadMode = false;
        if (this.progressBar != null) {
            this.progressBar.setProgress(0);
        }
        if (progressBar != null) {
            this.progressBar = progressBar;
        }
        if (imageView != null) {
            this.imageView = imageView;
        }

        // Cleared first so that an id that does not parse as an integer leaves -1 rather than the
        // previous ringtone's id.
        playingId = -1;
        try {
            setPlayingId(Integer.parseInt(ringtone.getId()));
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }

        playPath = ringtone.getFile();
        if (!TextUtils.isEmpty(playPath)) {
            File file = new File(playPath);
            if (!file.exists() && !playPath.startsWith("content://")) {
                playPath = ringtone.getUrl();
                ringtone.setFile("");
                ringtone.online(true);
            }
        } else {
            playPath = ringtone.getUrl();
        }
        if (currentRingtone != null) {
            AnalyticsTracker.getInstance().logPlayCount(currentRingtone);
        }
        currentRingtone = ringtone;
        // A null status makes listeners receive onReset for the new ringtone.
        notifyState(null);
    }

    /**
     * Works on the singleton's state, not on this instance. The timer is started before the path
     * is handed over, so if onPrepared does not cancel it within 10 seconds,
     * PlaybackTimer.onFinish takes over.
     */
    public void loadAndPlay(BaseActivity activity) {
        RingtonePlayer player = RingtonePlayer.getInstance();
        Ringtone ringtone = player.currentRingtone;
        if (activity == null || ringtone == null) {
            return;
        }
        String playingUrl = player.playPath;
        PlaybackTimer.startTimer();
        try {
            if (!AppLogger.isActivityValid(activity)) {
                return;
            }
            if (ringtone.isOnline()) {
                // Online ringtones are not played from playPath directly; ServerConfig's download
                // request builds the URL from it.
                playingUrl = ServerConfig.getInstance().downloadRequest().createWithId(player.playPath).build();
                AppLogger.logDebug(">>>>>>>>>>>>>>pathPlaySource: " + playingUrl.toString());
                player.audioPlayer.play(playingUrl);
                ringtone.setLoading(true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = AppLogger.getRingtoneUri(activity, ringtone);
                player.audioPlayer.play(String.valueOf(uri));
            } else if (!handleNoNetwork(activity, player, ringtone)) {
                player.audioPlayer.play(playingUrl);
            }
            // An online ringtone with no connection cancels the load timer, so the timeout path
            // does not run on top of the network check.
            if (ringtone.isOnline() && !NetworkUtils.isConnected(activity)) {
                player.markPlaying();
                PlaybackTimer.cancelTimer();
                NetworkUtils.checkNetwork(activity, true);
            }
        } catch (Exception ex) {
            PlaybackTimer.cancelTimer();
            if (ringtone == null) {
                return;
            }
            // A failed online start is retried through PlayStartTask; the error is reported only
            // if that task cannot be launched.
            if (ringtone.isOnline()) {
                try {
                    startLoadTask();
                } catch (Exception retryError) {
                    player.handlePlayError(playingUrl, retryError);
                }
            } else {
                try {
                    // A local file that failed to play is deleted and the ringtone is switched to
                    // its URL and played again. Clearing skipNextPlay afterwards makes the next
                    // outside play() call a no-op.
                    File file = new File(ringtone.getFile());
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
                ringtone.setFile("").online(true).getUrl();
                player.play(ringtone, activity, player.progressBar, player.imageView, player.pageTag);
                player.skipNextPlay = false;
            }
        }
    }

    /**
     * Removes pending progress posts but keeps progressRunnable, so startProgressUpdates reuses
     * the same runnable.
     */
    public void stop() {
        PlaybackTimer.cancelTimer();
        if (isPlayerPlaying()) {
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
        }
        playingId = -1;
        if (progressRunnable != null) {
            uiHandler.removeCallbacks(progressRunnable);
        }
        reset();
    }

    /**
     * Rebinds the views that later updates draw into. The bar is shown immediately only if a
     * ringtone is marked playing.
     */
    public void bindViews(ProgressBar progressBar, ImageView imageView) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        if (playing && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setPlayingId(int playingId) {
        this.playingId = playingId;
    }

    public void setDownloadState(boolean downloadMode, boolean downloaded) {
        this.downloadMode = downloadMode;
        this.downloaded = downloaded;
    }

    /**
     * Example: status "stop", pageTag "search_ringtone", not in download mode, current ringtone
     * online; the left icon stays icon_normal and gets bg_img_status_ringtone_collection. The
     * playing-status icon gets icon_playing_big only for "playing", and a background id of 0,
     * which Android's setBackgroundResource treats as no background.
     */
    public void updateIcon(String status) {
        if (imageView != null) {
            int iconRes = R.drawable.icon_ringtone;
            int bgRes = 0;
            boolean isRightIcon = imageView.getId() == R.id.icon_playing_status;
            if (isRightIcon) {
                if ("playing".equals(status)) {
                    iconRes = R.drawable.icon_playing_big;
                }

                bgRes = 0;
            } else {
                iconRes = R.drawable.icon_normal;
                // In download mode the icon depends only on whether the ringtone is downloaded,
                // whatever the status.
                if (downloadMode) {
                    if (!downloaded) {
                        iconRes = R.drawable.icon_download_status;
                    }
                } else {
                    if ("pause".equals(status)) {
                        if ("home_ringtone".equals(pageTag)) {
                            iconRes = R.drawable.icon_pause;
                        } else if ("collection_ringtone".equals(pageTag) || "search_ringtone".equals(pageTag)) {
                            iconRes = R.drawable.icon_pause_collection;
                        } else {
                            iconRes = R.drawable.icon_pause_profile;
                        }
                    } else if ("playing".equals(status)) {
                        if ("home_ringtone".equals(pageTag)) {
                            iconRes = R.drawable.icon_playing;
                        } else if ("collection_ringtone".equals(pageTag) || "search_ringtone".equals(pageTag)) {
                            iconRes = R.drawable.icon_playing_collection;
                        } else {
                            iconRes = R.drawable.icon_playing_profile;
                        }
                    } else {
                        if (currentRingtone != null && !currentRingtone.isOnline()) {
                            iconRes = R.drawable.icon_download_status;
                        }
                    }
                }
                if (downloadMode || !(status.equals("playing") || status.equals("pause"))) {

                    if ("home_ringtone".equals(pageTag)) {
                        bgRes = R.drawable.bg_img_status_ringtone;
                    } else if ("collection_ringtone".equals(pageTag) || "search_ringtone".equals(pageTag)) {
                        bgRes = R.drawable.bg_img_status_ringtone_collection;
                    } else {
                        bgRes = R.drawable.bg_img_status_ringtone_profile;
                    }
                } else {
                    bgRes = R.drawable.bg_img_status_ringtone_left_unsellect;
                }
            }
            ImageView finalImageView = imageView;
            int finalIconRes = iconRes;
            int finalBgRes = bgRes;
            runOnMainThread(() -> {
                finalImageView.setImageResource(finalIconRes);
                finalImageView.setBackgroundResource(finalBgRes);
            });
        }
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setStateListener(RingtoneStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * The ringtone is captured now, so listeners get this ringtone even if another one replaces
     * currentRingtone before the post runs. Does nothing when no ringtone is current.
     */
    private void notifyState(String status) {
        Ringtone curRingtone = currentRingtone;
        if (curRingtone == null) {
            return;
        }
        runOnMainThread(() -> dispatchState(status, curRingtone));
    }

    /**
     * Status strings must match exactly, including the capital in "Resume"; any other string is
     * ignored. "stop" stores the current position and logs a play count before onStop. "finish"
     * does not depend on stateListener; it records the full duration and logs only when a
     * finishListener is set.
     */
    private void dispatchState(String status, Ringtone curRingtone) {
        if (stateListener != null) {
            if (status == null) {
                stateListener.onReset(curRingtone);
            } else if ("playing".equals(status)) {
                stateListener.onPlaying(curRingtone);
            } else if ("pause".equals(status)) {
                stateListener.onPause(curRingtone);
            } else if ("stop".equals(status)) {
                curRingtone.setCurrentPosition(getCurrentPosition());
                AnalyticsTracker.getInstance().logPlayCount(curRingtone);
                stateListener.onStop(curRingtone);
            } else if ("Resume".equals(status)) {
                stateListener.onResume(curRingtone);
            } else if ("error".equals(status)) {
                stateListener.onError(curRingtone);
            }
        }
        if ("finish".equals(status)) {
            if (finishListener != null) {
                finishListener.onFinish(curRingtone);
                curRingtone.setCurrentPosition(getDuration());
                AnalyticsTracker.getInstance().logPlayCount(curRingtone);
            }
        }
    }

    /**
     * The progress reset, paused flag and stopped mark apply only when the playing flag is set.
     * The icon is set to "stop" and the timer is cancelled in every case.
     */
    public void reset() {
        if (playing) {
            resetProgress();
            paused = true;
            markStopped();
        }
        updateIcon("stop");
        PlaybackTimer.cancelTimer();
    }

    /**
     * One shared instance set to 10 seconds with one-second ticks. startTimer cancels and restarts
     * it, so each load gets the full 10 seconds. When it runs out, the load is treated as failed:
     * the error is reported, ServerConfig switches to the replacement domain, and if a ringtone is
     * still current a reset is sent and PlayStartTask retries.
     */
    private static class PlaybackTimer extends CountDownTimer {

        private static PlaybackTimer instance;

        public PlaybackTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public static void cancelTimer() {
            if (instance != null) {
                instance.cancel();
            }
        }

        public static void startTimer() {
            if (instance == null)
                instance = new PlaybackTimer(10000, 1000);
            instance.cancel();
            instance.start();
        }

        @Override
        public void onFinish() {
            RingtonePlayer player = RingtonePlayer.getInstance();
            try {
                player.handlePlayError("", null);
                ServerConfig.getInstance().setAlternateDomain(ServerConfig.mp3Replacement);

                if (player.currentRingtone != null) {
                    player.notifyState(null);
                    RingtonePlayer.startLoading();
                }
            } catch (Exception e) {
                AppLogger.logError(e, "onFinish");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            AppLogger.logDebug("PlayerCountDownTimer.onTick() " + millisUntilFinished + " " + Thread.currentThread().getName());
        }
    }

    private static class PlayStartTask extends AsyncTask<String, Integer, Boolean> {

        private Exception lastError;

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected Boolean doInBackground(String... params) {
            // Only the inner try covers play(); the outer catch handles failures from isPlaying,
            // pause or the domain switch.
            RingtonePlayer player = RingtonePlayer.getInstance();
            try {
                if (player.audioPlayer.isPlaying()) {
                    player.audioPlayer.pause();
                }
                ServerConfig.getInstance().setAlternateDomain(ServerConfig.mp3Replacement);
                try {
                    // A failure here returns false, so onPostExecute runs the error path.
                    player.audioPlayer.play(ServerConfig.mp3Replacement + player.currentRingtone.getUrl());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    lastError = ex;
                    return false;
                }
                return true;
            } catch (Exception e) {
                AppLogger.logError(e);
                lastError = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (!result) {
                    RingtonePlayer player = RingtonePlayer.getInstance();
                    player.handlePlayError(player.currentRingtone.getUrl(), lastError);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
    }

    /**
     * Retries only while the player still reports playing. Otherwise, after the timer is
     * cancelled, the error is reported.
     */
    @Override
    public void onError(n2 error) {
        // Cancelling first keeps the load timer from reporting this same failure a second time.
        PlaybackTimer.cancelTimer();
        if (isPlayerPlaying()) {
            startLoadTask();
        } else {
            handlePlayError(playPath, error);
        }
    }

    /**
     * Frees the AudioPlayer and clears the views, ringtone, handlers and singleton, so the next
     * getInstance() starts fresh. Listeners set earlier stay on this old object.
     */
    public synchronized void release() {
        try {
            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }
            progressBar = null;
            imageView = null;
            currentRingtone = null;
            progressRunnable = null;
            mainHandler = null;
            instance = null;
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    public interface FinishListener {
        void onFinish(Ringtone ringtone);
    }

    /**
     * Example: position 7500 and duration 30000 give (7500 / 30000) * 100 = 25. The position is
     * also stored on the current ringtone. Returns 0 when not playing or when any step throws.
     */
    public int getProgressPercent() {
        try {
            if (playing) {
                if (duration > 0) {
                    int current = audioPlayer.getPosition();
                    currentRingtone.setCurrentPosition(current);
                    return (int) (((float) current / (float) duration) * 100);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return 0;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Runs on the thread-pool executor, so it does not wait behind other AsyncTasks in the default
     * serial queue.
     */
    private static void startLoadTask() {
        new PlayStartTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCompletion() {
        // Finish is notified before stop() clears the playing state.
        notifyState("finish");
        stop();
    }

    /**
     * Example: the timer path passes "" and null, so only the reset, analytics and the "error"
     * notice happen. A crash report also needs a non-null error, a non-empty URL and play logging
     * turned on in SettingsStore.
     */
    private void handlePlayError(String playingUrl, Exception error) {
        reset();
        currentRingtone.setLoading(false).setLoadingTime(-1);
        AnalyticsTracker.getInstance().logPlayError(currentRingtone);
        notifyState("error");

        if (error != null && !TextUtils.isEmpty(playingUrl)) {
            if (SettingsStore.getInstance().isLogPlay()) {
                FirebaseCrashlytics.getInstance().recordException(new ReportedException("Play error: " + playingUrl + "\n", error));
            }
        }
    }

    @Override
    public void onPrepared() {
        // The timer is always cancelled; the ringtone only starts if it is still marked playing,
        // so a stop() or reset() during loading leaves it silent.
        PlaybackTimer.cancelTimer();
        if (playing) {
            handlePrepared();
        }
    }

    /**
     * Returns 0 unless a ringtone is marked playing, or if the player throws.
     */
    public int getCurrentPosition() {
        try {
            if (playing) {
                return audioPlayer.getPosition();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return 0;
    }

    /**
     * Three outcomes: a pause requested during loading pauses the now-ready player; a cleared
     * playing flag reports "stop"; otherwise playback resumes, the real duration is stored on the
     * ringtone, and progress polling begins.
     */
    private synchronized void handlePrepared() {
        if (paused) {
            PlaybackTimer.cancelTimer();
            pause();
            return;
        }
        if (!playing) {
            resetProgress();
            PlaybackTimer.cancelTimer();
            notifyState("stop");
            return;
        }
        RingtonePlayer player = getInstance();
        {
            player.audioPlayer.resume();
            duration = audioPlayer.getDuration();
            if (currentRingtone != null) {
                currentRingtone.setLoading(false).setDuration(duration);
            }
            postShowProgress();
            startPlaying();
        }
    }

    private void postShowProgress() {
        runOnMainThread(() -> {
            showProgressBar();
        });
    }

    private void showProgressBar() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                startProgressUpdates();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Each pass also resets the icon to "playing", so the icon is refreshed every 50 ms while the
     * ringtone plays.
     */
    private void startProgressUpdates() {
        if (isPlayerPlaying()) {
            if (progressRunnable == null) {
                progressRunnable = new ProgressUpdater(this);
            }
            updateIcon("playing");
            uiHandler.postDelayed(progressRunnable, 50);
        }
    }

    public int getPlayingId() {
        return playingId;
    }

    /**
     * Any exception, including the one from a null audioPlayer after release(), gives false.
     */
    public boolean isPlayerPlaying() {
        try {
            return audioPlayer.isPlaying();
        } catch (Exception ignored) {
        }
        return false;
    }

    public boolean isPlaying() {
        return playing;
    }

    private Handler mainHandler = null;

    /**
     * Recreates the handler that release() cleared. The task is always queued, even when the
     * caller is already on the main thread.
     */
    private synchronized void runOnMainThread(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (mainHandler != null) {
            mainHandler.post(task);
        }
    }

    private void markPlaying() {
        playing = true;
    }

    private void markStopped() {
        playing = false;
    }

    /**
     * Clears paused and then shows progress, sets the icon and notifies "playing", in that order.
     */
    private void startPlaying() {
        playing = true;
        paused = false;
        postShowProgress();
        updateIcon("playing");
        notifyState("playing");
    }

    /**
     * Called by PlaybackTimer.onFinish to retry through PlayStartTask.
     */
    static void startLoading() {
        startLoadTask();
    }
}
