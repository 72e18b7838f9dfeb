// Stand-in for the video player library (the app's own build of it, which no registry serves): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package com.google.android.exoplayer2;

/** Stand-in: a playback error; type 0 is a source error. */
public class ExoPlaybackException extends Exception {
    public final int type;

    public ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }
}
