// Stand-in for the video player library (the app's own build of it, which no registry serves): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package com.google.android.exoplayer2.trackselection;

/** Stand-in: mapping track selector; currentMappedTrackInfo is null until tracks are known. */
public class MappingTrackSelector {
    public MappedTrackInfo currentMappedTrackInfo;

    public static class MappedTrackInfo {
        /** Renderer support of the mapped tracks of a type: none here. */
        public int getTrackTypeRendererSupport(int trackType) {
            return 0;
        }
    }
}
