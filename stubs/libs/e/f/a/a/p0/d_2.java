// Stand-in for the video player library (not served by a registry here): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package e.f.a.a.p0;

import e.f.a.a.m0.c;

/** Stand-in: event logger of a track selector; logs nothing. */
public class d_2 {
    public final c trackSelector;

    public d_2(c trackSelector) {
        this.trackSelector = trackSelector;
    }
}
