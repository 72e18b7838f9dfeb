// Stand-in for the video player library (not served by a registry here): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package e.f.a.a.m0;

/** Stand-in: mapping track selector; a is the mapped track info. */
public class e_2 {
    public static class a {
        /** Renderer type count of the mapped tracks: none here. */
        public int a(int rendererType) {
            return 0;
        }
    }
}
