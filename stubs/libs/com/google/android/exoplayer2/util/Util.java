// Stand-in for the video player library (the app's own build of it, which no registry serves): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package com.google.android.exoplayer2.util;

import android.os.Build;

/**
 * Stand-in: SDK_INT is the SDK level; catchUpToken / catchUpUserId are the token / user id the
 * catch-up requests carry, two statics the app's build of the library adds.
 */
public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;
    public static String catchUpToken;
    public static String catchUpUserId;
}
