package tv.danmaku.ijk.media.player;

import android.view.Surface;

import java.util.Map;

/**
 * Stand-in for the ijkplayer library's player interface (the library is not served). Only the
 * members the app calls; the player behind it is a device stand-in (see IjkMediaPlayer).
 */
public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;
    int MEDIA_ERROR_IO = -1004;
    int MEDIA_ERROR_UNSUPPORTED = -1010;

    void setDataSource(String path, Map<String, String> headers);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(long msec);

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void setSurface(Surface surface);

    /** Drops the request headers the player holds. */
    void freeHeader();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
