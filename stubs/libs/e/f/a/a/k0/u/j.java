// Stand-in for the video player library (not served by a registry here): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package e.f.a.a.k0.u;

import android.net.Uri;
import android.os.Handler;

import e.f.a.a.k0.d_2;

/** Stand-in: HLS media source; keeps what it was built from so the player can take it. */
public class j {
    public final Uri uri;
    public final b dataSourceFactory;
    public final e.f.a.a.k0.u.p.d_2 playlistParser;
    public final int minLoadableRetryCount;
    public final Handler eventHandler;
    public final e.f.a.a.p0.d_2 eventListener;

    public j(Uri uri, b dataSourceFactory, f_2 extractorFactory, d_2 loaderFactory,
             int minLoadableRetryCount, Handler eventHandler, e.f.a.a.p0.d_2 eventListener,
             e.f.a.a.k0.u.p.d_2 playlistParser, boolean allowChunklessPreparation, Object tag) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.minLoadableRetryCount = minLoadableRetryCount;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.playlistParser = playlistParser;
    }
}
