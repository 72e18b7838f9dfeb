// Stand-in for the video player library (the app's own build of it, which no registry serves): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in: renderers factory; only keeps its arguments. */
public class DefaultRenderersFactory {
    public final Context context;
    public final int extensionRendererMode;

    public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {
        this.context = context;
        this.extensionRendererMode = extensionRendererMode;
    }
}
