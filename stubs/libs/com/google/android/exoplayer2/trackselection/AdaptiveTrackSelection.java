// Stand-in for the video player library (the app's own build of it, which no registry serves): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/** Stand-in: adaptive track selection; Factory makes it. */
public class AdaptiveTrackSelection {
    public static class Factory {
        public final DefaultBandwidthMeter bandwidthMeter;

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
