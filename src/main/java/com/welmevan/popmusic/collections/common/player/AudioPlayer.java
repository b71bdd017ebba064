/*
 * Wraps one media player built in the constructor and reports back to a single PlaybackListener.
 * Each play() call clears the prepared marker, stops the current item, registers the event
 * listener and loads a new media source whose HTTP requests carry a user agent and the AppLogger
 * app id. The inner listener turns the player's error callback into onError, and turns state
 * changes into onPrepared (the first ready state after play) and onCompletion (an ended state
 * after a positive duration). The remaining methods forward position, duration, pause, resume and
 * release to the player.
 */
package com.welmevan.popmusic.collections.common.player;

import android.net.Uri;

import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.loader.HttpLoader;

import e.b.b.b.e2;
import e.b.b.b.f2;
import e.b.b.b.h3;
import e.b.b.b.i3;
import e.b.b.b.m3.p;
import e.b.b.b.n2;
import e.b.b.b.p2;
import e.b.b.b.q1;
import e.b.b.b.q2;
import e.b.b.b.r2;
import e.b.b.b.r3.a;
import e.b.b.b.s2;
import e.b.b.b.s3.j0;
import e.b.b.b.s3.s0;
import e.b.b.b.t1;
import e.b.b.b.u3.k_2;
import e.b.b.b.u3.q;
import e.b.b.b.v3.a0;
import e.b.b.b.v3.o;
import e.b.b.b.v3.v;
import e.b.b.b.v3.w;
import e.b.b.b.x3.z;

import java.util.List;

public class AudioPlayer {
    /**
     * Built once in the constructor; play() wraps every new media source around it, so all streams
     * share the same HTTP settings.
     */
    private final o.a dataSourceFactory;
    private t1 player;
    /**
     * -1 means the current item has not become ready since the last play(). Example: play() sets
     * -1, state 3 arrives with getDuration() returning 30000, so this becomes 30000 and onPrepared
     * fires once; a later state 4 sees 30000 > 0 and fires onCompletion.
     */
    private int preparedDuration = -1;
    private PlaybackListener listener;
    private PlayerEventListener playerListener;
    private static String appIdKey = "AppID";

    /**
     * Most callbacks only pass their arguments on to s2 or r2. Only t, which forwards errors, and
     * y, which handles state changes, reach the PlaybackListener; Z does nothing.
     */
    private class PlayerEventListener implements q2.e_2 {
        @Override
        public void G(int i10, boolean z10) {
            s2.e(this,i10,z10);
        }

        @Override
        public void H(boolean playWhenReady, int state) {
            r2.k(this,playWhenReady,state);
        }

        @Override
        public void J(p p10) {
            s2.a(this, p10);
        }

        @Override
        public void N() {
            s2.q(this);
        }

        @Override
        public void O(e2 mediaItem, int i10) {
            s2.i(this, mediaItem, i10);
        }

        @Override
        public void X(boolean playWhenReady, int state) {
            s2.l(this,playWhenReady,state);
        }

        @Override
        public void Z(s0 trackGroups, q trackSelections) {

        }

        @Override
        public void a(boolean isLoading) {
            s2.r(this, isLoading);
        }

        @Override
        public void b(a cues) {
            s2.k(this, cues);
        }

        @Override
        public void b0(int width, int height) {
            s2.s(this, width, height);
        }

        @Override
        public void d(List cues) {
            s2.c(this, cues);
        }

        @Override
        public void e(z videoSize) {
            s2.v(this, videoSize);
        }

        @Override
        public void f(p2 playbackParameters) {
            s2.m(this, playbackParameters);
        }

        @Override
        public void f0(n2 error) {
            s2.o(this, error);
        }

        @Override
        public void g(q2.f_2 oldPosition, q2.f_2 newPosition, int i10) {
            s2.p(this, oldPosition, newPosition, i10);
        }

        @Override
        public void h(int i10) {
            s2.n(this, i10);
        }

        @Override
        public void j(int state) {
            r2.l(this,state);
        }

        @Override
        public void t(n2 error) {
            if (listener != null) {
                listener.onError(error);
            }
        }

        @Override
        public void u(q2.b events) {
            s2.b(this,events);
        }

        @Override
        public void w(h3 timeline, int reason) {
            s2.t(this,timeline,reason);
        }

        @Override
        public void y(int state) {
            AppLogger.logDebug("playbackState: " + state);
            // 3 = ready, 4 = ended
            if (state == 3 && preparedDuration == -1) {
                preparedDuration = getDuration();
                if (listener != null) {
                    listener.onPrepared();
                }
            }else if (state == 4 && preparedDuration > 0) {
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        }

        @Override
        public void s() {
            r2.n(this);
        }

        @Override
        public void j0(boolean shuffleModeEnabled) {
            s2.h(this, shuffleModeEnabled);
        }

        @Override
        public void i(boolean shuffleModeEnabled) {
            r2.d(this, shuffleModeEnabled);
        }

        @Override
        public void r(boolean z10) {
            s2.g(this, z10);
        }

        @Override
        public void A(q1 error) {
            s2.d(this, error);
        }

        @Override
        public void B(f2 mediaMetadata) {
            s2.j(this, mediaMetadata);
        }

        @Override
        public void p(i3 player) {
            s2.u(this, player);
        }

        @Override
        public void E(q2 player, q2.d_2 events) {
            s2.f(this, player, events);
        }
    }

    public interface PlaybackListener {
        void onError(n2 error);

        void onCompletion();

        void onPrepared();
    }

    /**
     * Package-private, so only this package creates players. The event listener is created here,
     * but it is attached only in play().
     */
    AudioPlayer(PlaybackListener listener) {
        this.listener = listener;
        k_2 trackSelector = new k_2(MainApplication.getInstance());
        t1.b builder = new t1.b(MainApplication.getInstance());
		builder.j(trackSelector);
        this.player = builder.a();
        playerListener = new PlayerEventListener();

        this.player.t(p.p, true);
        // The lambda runs each time a data source is requested, so every request gets a new HTTP
        // source with the user agent string and the AppID value set.
        o.a dataSourceFactory = () -> {
            w.b defaultHttpDataSourceFactory = new w.b();
            defaultHttpDataSourceFactory.d(HttpLoader.userAgentPrefix + System.getProperty("http.agent"));
            defaultHttpDataSourceFactory.c(true);
            a0 dataSource = defaultHttpDataSourceFactory.a();
            dataSource.e(appIdKey, AppLogger.appId);
            return dataSource;
        };
        this.dataSourceFactory = new v.a(MainApplication.getInstance(), dataSourceFactory);
    }

    int getPosition() {
        return (int)this.player.getCurrentPosition();
    }

    int getDuration() {
        return (int)this.player.getDuration();
    }

    void pause() {
        try {
            this.player.k(false);
        } catch (Exception e) {
            AppLogger.logError(e,"Error set data source!!!");
        }
    }

    void resume() {
        try {
            this.player.k(true);
        } catch (Exception e) {
            AppLogger.logError(e,"Error set data source!!!");
        }
    }

    void release() {
       this.player.a();
    }

    /**
     * Needs both the ready state and g(); any other state gives false.
     */
    boolean isPlaying() {
        // 3 = ready state
        return this.player.n() == 3 && this.player.g();
    }

    /**
     * Clearing preparedDuration first lets the next ready state count as prepared for this path.
     * Any exception is only logged, and the caller gets no callback for it.
     */
    public void play(String path) {
        try {
            AppLogger.logDebug(">>>>>>>>>> Play Audio: " + path);
            preparedDuration = -1;
            player.stop();
            player.i(playerListener);
            j0 mediaSource = new j0.b(dataSourceFactory)
					.a(e2.c(Uri.parse(path)));
            this.player.k(true);
            this.player.c(mediaSource);
            this.player.b();
            this.player.d();
            this.player.m(playerListener);
        } catch (Exception e) {
            AppLogger.logError(e,"Error set data source!!!");
        }
    }
}
