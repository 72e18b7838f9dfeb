// Stand-in for the video player library (the app's own build of it, which no registry serves): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package com.google.android.exoplayer2.source;

/** Stand-in: track groups of a source. */
public class TrackGroupArray {
}
