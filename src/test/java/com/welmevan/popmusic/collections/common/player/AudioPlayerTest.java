/*
 * Plays a URL through AudioPlayer on Robolectric's MediaPlayer shadow, extended here to record the
 * headers and URI each data source is set with. The media's length is registered beforehand, so no
 * server is reached; idling the main looper prepares and starts playback, and advancing its clock
 * past the length fires completion, after which the recorded headers are checked.
 */
package com.welmevan.popmusic.collections.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.welmevan.popmusic.collections.common.AppLogger;

import e.b.b.b.n2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioPlayerTest.HeaderRecordingMediaPlayer.class)
public class AudioPlayerTest {

    /** Robolectric's MediaPlayer, keeping the headers a data source is set with. */
    @Implements(MediaPlayer.class)
    public static class HeaderRecordingMediaPlayer extends ShadowMediaPlayer {
        /**
         * Static so the test can read them after AudioPlayer builds its own MediaPlayer; each
         * setDataSource call overwrites the last.
         */
        public static Map<String, String> headers;
        public static Uri uri;

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
            HeaderRecordingMediaPlayer.headers = headers;
            HeaderRecordingMediaPlayer.uri = uri;
            // Keeps the shadow's own handling, which looks up the registered media info for the
            // URI.
            super.setDataSource(context, uri, headers);
        }
    }

    @Test
    public void playingAUrlPreparesOnceThenCompletesWithTheAppHeaders() {
        String url = "http://127.0.0.2:1/ringstorage/ot/morning_bells.mp3";
        // Registers a 3000 ms duration and a 0 ms preparation delay for this URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<String> events = new ArrayList<>();
        AudioPlayer player = new AudioPlayer(new AudioPlayer.PlaybackListener() {
            public void onError(n2 extra) {
                events.add("error");
            }

            public void onCompletion() {
                events.add("completion");
            }

            public void onPrepared() {
                events.add("prepared");
            }
        });

        player.play(url);
        // Preparation is posted to the main looper; idling runs it, so "prepared" is heard and
        // playback starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("prepared"), events);
        assertTrue(player.isPlaying());
        assertEquals(3000, player.getDuration());

        // Four seconds is past the 3000 ms length, so completion fires during this advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of("prepared", "completion"), events);
        // The app's id and a user agent beginning "TPcom/3.0 com_welmevan_popmusic_collections"
        // must reach the media request.
        assertEquals(AppLogger.appId, HeaderRecordingMediaPlayer.headers.get("AppID"));
        assertTrue(HeaderRecordingMediaPlayer.headers.get("User-Agent").startsWith("TPcom/3.0 com_welmevan_popmusic_collections"));
    }
}
