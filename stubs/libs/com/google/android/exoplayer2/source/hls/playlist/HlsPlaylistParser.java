// Stand-in for the video player library (the app's own build of it, which no registry serves): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package com.google.android.exoplayer2.source.hls.playlist;

/**
 * Stand-in: HLS playlist parser; startTimestamp / endTimestamp are the start / end times of a
 * past programme, two fields the app's build of the library adds.
 */
public class HlsPlaylistParser {
    public String startTimestamp;
    public String endTimestamp;
}
