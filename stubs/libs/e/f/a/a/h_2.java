// Stand-in for the video player library (not served by a registry here): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package e.f.a.a;

/** Stand-in: a playback error; b is its type (0 = source). */
public class h_2 extends Exception {
    public final int b;

    public h_2(int type, Throwable cause) {
        super(cause);
        this.b = type;
    }
}
