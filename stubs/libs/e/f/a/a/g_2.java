// Stand-in for the video player library (not served by a registry here): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package e.f.a.a;

import android.content.Context;

/** Stand-in: renderers factory; only keeps its arguments. */
public class g_2 {
    public final Context context;
    public final int extensionMode;

    public g_2(Context context, Object drmSessionManager, int extensionMode) {
        this.context = context;
        this.extensionMode = extensionMode;
    }
}
