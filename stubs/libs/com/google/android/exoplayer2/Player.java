// Stand-in for the video player library (the app's own build of it, which no registry serves): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/** Stand-in: the player's events; every event a no-op by default. */
public interface Player {
    interface EventListener {
        /** playWhenReady and state: 1 idle, 2 buffering, 3 ready, 4 ended. */
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        /** Position discontinuity, with its reason. */
        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }
    }

    /** A listener to extend, overriding only the events it needs. */
    abstract class DefaultEventListener implements EventListener {
    }
}
