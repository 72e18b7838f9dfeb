// Stand-in for the video player library (not served by a registry here): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package e.f.a.a;

import e.f.a.a.k0.q;
import e.f.a.a.m0.g_2;

/** Stand-in: the player; a is its event listener, every event a no-op by default. */
public interface x {
    abstract class a {
        /** playWhenReady and state: 1 idle, 2 buffering, 3 ready, 4 ended. */
        public void a(boolean playWhenReady, int playbackState) {
        }

        /** Position discontinuity, with its reason. */
        public void a(int reason) {
        }

        public void a(h_2 error) {
        }

        public void a(q trackGroups, g_2 trackSelections) {
        }
    }
}
