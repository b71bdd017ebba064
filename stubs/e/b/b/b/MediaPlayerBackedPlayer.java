// Stand-in for ExoPlayer (obfuscated e.b.b.b.t1 = ExoPlayer, the built player) written for this build.
package e.b.b.b;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import e.b.b.b.m3.p;
import e.b.b.b.s3.j0;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The player {@link t1.b#a()} builds: one android.media.MediaPlayer does the loading and decoding.
 * prepare() opens the media source's URI with the headers of its data source and calls
 * prepareAsync(); MediaPlayer's prepared / completion / error callbacks (on the builder thread's
 * looper) become playback states 3 (ready) / 4 (ended) and onPlayerError. Listener calls are made
 * outside this object's lock.
 */
final class MediaPlayerBackedPlayer implements t1 {
    /** C.TIME_UNSET. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final Handler handler;
    private final AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener focusChangeListener = this::onAudioFocusChange;
    private final CopyOnWriteArraySet<q2.e_2> listeners = new CopyOnWriteArraySet<>();

    // Guarded by this.
    private MediaPlayer mediaPlayer;
    private j0 mediaSource;
    private android.media.AudioAttributes audioAttributes = p.p.toPlatformAttributes();
    private boolean handleAudioFocus;
    /** An AudioFocusRequest on API 26+, built lazily. */
    private Object focusRequest;
    private boolean hasAudioFocus;
    private boolean focusLostTransiently;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean mediaPlayerStarted;
    /** Bumped whenever the current preparation is abandoned, so its late callbacks are ignored. */
    private int generation;
    private boolean released;

    MediaPlayerBackedPlayer(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.mediaPlayer = new MediaPlayer();
    }

    @Override
    public void m(q2.e_2 listener) {
        listeners.add(Objects.requireNonNull(listener));
    }

    @Override
    public void i(q2.e_2 listener) {
        listeners.remove(listener);
    }

    @Override
    public void t(p audioAttributes, boolean handleAudioFocus) {
        Objects.requireNonNull(audioAttributes);
        synchronized (this) {
            if (released) {
                return;
            }
            abandonAudioFocus();
            this.audioAttributes = audioAttributes.toPlatformAttributes();
            this.handleAudioFocus = handleAudioFocus;
            this.focusRequest = null;
            // New attributes reach MediaPlayer at the next prepare.
            updatePlayback();
        }
    }

    @Override
    public void c(j0 mediaSource) {
        Objects.requireNonNull(mediaSource);
        int before;
        int after;
        synchronized (this) {
            if (released) {
                return;
            }
            this.mediaSource = mediaSource;
            before = playbackState;
            if (playbackState != STATE_IDLE) {
                // Already prepared or preparing: switch to the new source right away.
                startPreparing();
            }
            after = playbackState;
        }
        if (after != before) {
            notifyPlaybackState(after);
        }
    }

    @Override
    public void b() {
        int after;
        synchronized (this) {
            if (released || playbackState != STATE_IDLE) {
                return;
            }
            if (mediaSource == null) {
                playbackState = STATE_ENDED; // nothing to play
            } else {
                startPreparing();
            }
            after = playbackState;
        }
        notifyPlaybackState(after);
    }

    @Override
    public void d() {
        k(true);
    }

    /**
     * Only this method and a permanent focus loss change playWhenReady, and neither of them calls
     * a listener, whereas ExoPlayer tells its listeners of each play-when-ready change.
     */
    @Override
    public void k(boolean playWhenReady) {
        synchronized (this) {
            if (released || this.playWhenReady == playWhenReady) {
                return;
            }
            this.playWhenReady = playWhenReady;
            updatePlayback();
        }
    }

    @Override
    public synchronized boolean g() {
        return playWhenReady;
    }

    @Override
    public synchronized int n() {
        return playbackState;
    }

    @Override
    public void stop() {
        synchronized (this) {
            if (released || playbackState == STATE_IDLE) {
                return;
            }
            generation++;
            resetMediaPlayer();
            abandonAudioFocus();
            playbackState = STATE_IDLE;
        }
        notifyPlaybackState(STATE_IDLE);
    }

    @Override
    public void a() {
        synchronized (this) {
            if (released) {
                return;
            }
            released = true;
            generation++;
            abandonAudioFocus();
            mediaPlayerStarted = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (mediaPlayer != null && (playbackState == STATE_READY || playbackState == STATE_ENDED)) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public synchronized long getDuration() {
        if (mediaPlayer != null && (playbackState == STATE_READY || playbackState == STATE_ENDED)) {
            int duration = mediaPlayer.getDuration();
            if (duration >= 0) {
                return duration;
            }
        }
        return TIME_UNSET;
    }

    /** Lock held. Moves to buffering and starts preparing {@link #mediaSource} on a reset MediaPlayer. */
    private void startPreparing() {
        final int gen = ++generation;
        resetMediaPlayer();
        playbackState = STATE_BUFFERING;
        Uri uri = mediaSource.mediaItem().uri();
        try {
            // Only the data source's request headers are used, and MediaPlayer does its own
            // loading, whereas ExoPlayer reads the media through the data source itself.
            Map<String, String> headers = mediaSource.dataSourceFactory().a().requestHeaders(uri);
            MediaPlayer player = mediaPlayer;
            player.setAudioAttributes(audioAttributes);
            player.setOnPreparedListener(mp -> onPrepared(gen));
            player.setOnCompletionListener(mp -> onCompletion(gen));
            player.setOnErrorListener((mp, what, extra) -> {
                onError(gen, new n2("MediaPlayer error what=" + what + " extra=" + extra + " for " + uri, null));
                return true;
            });
            player.setDataSource(context, uri, headers);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Reported later on the player's looper, as a loading error would be.
            handler.post(() -> onError(gen, new n2("Cannot open " + uri, e)));
        }
    }

    private void onPrepared(int gen) {
        synchronized (this) {
            if (released || gen != generation) {
                return;
            }
            playbackState = STATE_READY;
            updatePlayback();
        }
        notifyPlaybackState(STATE_READY);
    }

    private void onCompletion(int gen) {
        synchronized (this) {
            if (released || gen != generation) {
                return;
            }
            mediaPlayerStarted = false;
            abandonAudioFocus();
            playbackState = STATE_ENDED;
        }
        notifyPlaybackState(STATE_ENDED);
    }

    private void onError(int gen, n2 error) {
        int before;
        synchronized (this) {
            if (released || gen != generation) {
                return;
            }
            generation++;
            resetMediaPlayer();
            abandonAudioFocus();
            before = playbackState;
            playbackState = STATE_IDLE;
        }
        for (q2.e_2 listener : listeners) {
            listener.t(error);
        }
        if (before != STATE_IDLE) {
            notifyPlaybackState(STATE_IDLE);
        }
    }

    private void notifyPlaybackState(int state) {
        for (q2.e_2 listener : listeners) {
            listener.y(state);
        }
    }

    /** Lock held. */
    private void resetMediaPlayer() {
        mediaPlayerStarted = false;
        mediaPlayer.reset();
    }

    /** Lock held. Starts or pauses MediaPlayer to match state, playWhenReady and audio focus. */
    private void updatePlayback() {
        boolean shouldPlay = false;
        // Focus is asked for only once the media is ready, whereas ExoPlayer asks for it as soon
        // as playWhenReady is set on a player that is not idle, buffering included.
        if (playbackState == STATE_READY && playWhenReady) {
            if (handleAudioFocus && !hasAudioFocus) {
                hasAudioFocus = requestAudioFocus();
                focusLostTransiently = false;
            }
            shouldPlay = !handleAudioFocus || (hasAudioFocus && !focusLostTransiently);
        } else if (!playWhenReady) {
            abandonAudioFocus();
        }
        if (shouldPlay && !mediaPlayerStarted) {
            mediaPlayer.start();
            mediaPlayerStarted = true;
        } else if (!shouldPlay && mediaPlayerStarted) {
            mediaPlayer.pause();
            mediaPlayerStarted = false;
        }
    }

    /** Lock held. */
    private boolean requestAudioFocus() {
        if (audioManager == null) {
            return true;
        }
        int result;
        if (Build.VERSION.SDK_INT >= 26) {
            if (focusRequest == null) {
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(audioAttributes)
                        .setOnAudioFocusChangeListener(focusChangeListener, handler)
                        .build();
            }
            result = audioManager.requestAudioFocus((AudioFocusRequest) focusRequest);
        } else {
            result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /** Lock held. */
    private void abandonAudioFocus() {
        if (!hasAudioFocus) {
            return;
        }
        hasAudioFocus = false;
        focusLostTransiently = false;
        if (audioManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest((AudioFocusRequest) focusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(focusChangeListener);
        }
    }

    private void onAudioFocusChange(int focusChange) {
        synchronized (this) {
            if (released || !hasAudioFocus) {
                return;
            }
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    focusLostTransiently = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    abandonAudioFocus();
                    playWhenReady = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    focusLostTransiently = true;
                    break;
                // A duckable loss leaves playback as it is here, whereas ExoPlayer lowers its own
                // volume to 0.2 of normal, or pauses when the content type is speech.
                default:
                    return; // can-duck losses: the system lowers the volume itself
            }
            updatePlayback();
        }
    }
}
