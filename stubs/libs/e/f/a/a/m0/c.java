// Stand-in for the video player library (not served by a registry here): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package e.f.a.a.m0;

/** Stand-in: track selector; d is the mapped track info, null until tracks are known. */
public class c {
    public final a.a_2 factory;
    public e_2.a d;

    public c(a.a_2 factory) {
        this.factory = factory;
    }
}
