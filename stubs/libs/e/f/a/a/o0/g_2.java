// Stand-in for the video player library (not served by a registry here): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package e.f.a.a.o0;

/** Stand-in: data source; a is its factory. */
public interface g_2 {
    interface a {
    }
}
