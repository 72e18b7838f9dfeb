// Stand-in for the video player library (the app's own build of it, which no registry serves): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/** Stand-in: event logger of a track selector; logs nothing. */
public class EventLogger implements Player.EventListener {
    public final MappingTrackSelector trackSelector;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }
}
