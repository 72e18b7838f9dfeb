// Stand-in for the video player library (not served by a registry here): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package e.f.a.a.m0;

import e.f.a.a.o0.m;

/** Stand-in: adaptive track selection; a_2 is its factory. */
public class a {
    public static class a_2 {
        public final m bandwidthMeter;

        public a_2(m bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
