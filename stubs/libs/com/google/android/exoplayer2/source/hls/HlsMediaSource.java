// Stand-in for the video player library (the app's own build of it, which no registry serves): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.DefaultCompositeSequenceableLoaderFactory;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.util.EventLogger;

/** Stand-in: HLS media source; keeps what it was built from so the player can take it. */
public class HlsMediaSource {
    public final Uri uri;
    public final DefaultHlsDataSourceFactory dataSourceFactory;
    public final HlsPlaylistParser playlistParser;
    public final int minLoadableRetryCount;
    public final Handler eventHandler;
    public final EventLogger eventListener;

    public HlsMediaSource(Uri uri, DefaultHlsDataSourceFactory dataSourceFactory, HlsExtractorFactory extractorFactory,
             DefaultCompositeSequenceableLoaderFactory loaderFactory, int minLoadableRetryCount,
             Handler eventHandler, EventLogger eventListener, HlsPlaylistParser playlistParser,
             boolean allowChunklessPreparation, Object tag) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.minLoadableRetryCount = minLoadableRetryCount;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.playlistParser = playlistParser;
    }
}
