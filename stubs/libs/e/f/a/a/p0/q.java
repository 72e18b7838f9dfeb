// Stand-in for the video player library (not served by a registry here): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package e.f.a.a.p0;

import android.os.Build;

/** Stand-in: a is the SDK level; g / h are the token / user id the catch-up requests carry. */
public final class q {
    public static int a = Build.VERSION.SDK_INT;
    public static String g;
    public static String h;
}
