// Stand-in for the video player library (not served by a registry here): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package e.f.a.a.k0.u;

/** Stand-in: HLS extractor factory; a is the default one. */
public class f_2 {
    public static final f_2 a = new f_2();
}
