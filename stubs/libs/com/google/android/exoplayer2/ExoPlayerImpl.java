// Stand-in for the video player library (the app's own build of it, which no registry serves): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the player inside SimpleExoPlayer. prepare takes the media source and reports
 * buffering (2), then ready (3) on the main thread; stop reports idle (1).
 */
public class ExoPlayerImpl {
    public final List<Player.EventListener> listeners = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public HlsMediaSource source;
    public boolean playWhenReady;
    public int state = 1;
    public int window;
    public long position;
    public boolean released;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /** Seek to a window and position. */
    public void seekTo(int windowIndex, long positionMs) {
        this.window = windowIndex;
        this.position = positionMs;
    }

    /** Takes the source: buffering now, ready once the main thread runs again. */
    public void prepare(final HlsMediaSource source, boolean resetPosition, boolean resetState) {
        this.source = source;
        if (resetPosition) {
            window = 0;
            position = 0;
        }
        report(2);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ExoPlayerImpl.this.source == source && !released) {
                    report(3);
                }
            }
        });
    }

    /** Stop; reset drops the source. */
    public void stop(boolean reset) {
        if (reset) {
            source = null;
        }
        handler.removeCallbacksAndMessages(null);
        report(1);
    }

    public void report(int newState) {
        state = newState;
        for (Player.EventListener l : new ArrayList<>(listeners)) {
            l.onPlayerStateChanged(playWhenReady, newState);
        }
    }
}
