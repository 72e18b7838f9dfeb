// Stand-in for the video player library (the app's own build of it, which no registry serves): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in: the player. player takes the media source and reports the playback state;
 * metadataOutputs, videoDebugListeners and audioDebugListeners are the extra output listener sets.
 */
public class SimpleExoPlayer {
    public final ExoPlayerImpl player = new ExoPlayerImpl();
    public final Set<Object> metadataOutputs = new HashSet<>();
    public final Set<Object> videoDebugListeners = new HashSet<>();
    public final Set<Object> audioDebugListeners = new HashSet<>();
    public final DefaultRenderersFactory renderersFactory;
    public final DefaultTrackSelector trackSelector;

    public SimpleExoPlayer(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        this.renderersFactory = renderersFactory;
        this.trackSelector = trackSelector;
    }

    public boolean getPlayWhenReady() {
        return player.playWhenReady;
    }

    public int getCurrentWindowIndex() {
        return player.window;
    }

    /** Current position in ms. */
    public long getCurrentPosition() {
        return player.position;
    }

    public void release() {
        player.released = true;
        player.source = null;
        player.listeners.clear();
        player.handler.removeCallbacksAndMessages(null);
    }
}
