// Stand-in for the video player library (not served by a registry here): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package e.f.a.a.k0.u;

import e.f.a.a.o0.g_2;

/** Stand-in: HLS data source factory around a data source factory. */
public class b {
    public final g_2.a a;

    public b(g_2.a dataSourceFactory) {
        this.a = dataSourceFactory;
    }
}
