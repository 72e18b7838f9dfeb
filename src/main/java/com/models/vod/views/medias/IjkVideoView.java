/*
 * Wraps an ijk media player in a FrameLayout holding one TextureRenderView that fills it.
 * setVideoPath stores the path and calls openVideo, which releases the old player, builds a new
 * one with decoder options read from playerConfig, binds it to the surface if one exists and
 * prepares it asynchronously. currentState follows what the player has reached, while targetState
 * holds what callers last asked for. The prepared callback replays a pending seek and start from
 * these fields. The render callback binds or detaches the surface as it appears and goes.
 */
package com.models.vod.views.medias;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.android.flashTV51.R;
import com.rendara.utils.MLog;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The app's video view (live and both VOD detail pages): a TextureRenderView over an ijk player.
 * setVideoPath opens the player at once with the headers last set (no wait for a surface; the
 * surface is bound when it exists); seekTo and start given before the player is prepared are
 * applied when it is. Listeners are called on the main thread.
 */
public class IjkVideoView extends FrameLayout {
    public static final String TAG = IjkVideoView.class.getSimpleName();

    /**
     * isInPlaybackState treats PREPARED, PLAYING, PAUSED and COMPLETED as playable and the other
     * three states as not.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    /**
     * Null before the first openVideo and after stopPlayback or releasePlayer.
     */
    public IMediaPlayer mediaPlayer;
    public PlayerConfig playerConfig;
    public RenderView renderView;
    /**
     * Set only while the texture surface exists; openVideo binds each new player to it when it is
     * not null.
     */
    public RenderView.SurfaceHolder surfaceHolder;
    public String path;
    /**
     * Read by openVideo, so headers set after setVideoPath take effect only at the next open.
     */
    public Map<String, String> headers;
    public int currentState = STATE_IDLE;
    /**
     * start and pause set this even before the player is prepared; onPrepared calls start when it
     * is STATE_PLAYING.
     */
    public int targetState = STATE_IDLE;
    /**
     * Position in ms held until the player is prepared; 0 means no pending seek, so a pending seek
     * to 0 is never replayed.
     */
    public int seekWhenPrepared;
    /**
     * These two fields only record the last values passed to the setters; their effect lives in
     * renderView and playerConfig.
     */
    public int aspectRatio;
    public int decIndex;

    public IMediaPlayer.OnPreparedListener onPreparedListener;
    public IMediaPlayer.OnCompletionListener onCompletionListener;
    public IMediaPlayer.OnInfoListener onInfoListener;
    public IMediaPlayer.OnErrorListener onErrorListener;

    public IjkVideoView(Context context) {
        super(context);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // playerConfig must exist before openVideo, which reads the decoder flags from it.
        playerConfig = new PlayerConfig(context, this);
        TextureRenderView textureView = new TextureRenderView(context);
        renderView = textureView;
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // surfaceHolder is only ever set through this callback, so until onSurfaceCreated a player
        // runs with no surface bound.
        renderView.addRenderCallback(renderCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public final RenderView.RenderCallback renderCallback = new RenderView.RenderCallback() {
        @Override
        public void onSurfaceCreated(RenderView.SurfaceHolder holder, int width, int height) {
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                // Covers the case where setVideoPath ran before the surface existed.
                holder.bindToMediaPlayer(mediaPlayer);
            }
        }

        @Override
        public void onSurfaceChanged(RenderView.SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void onSurfaceDestroyed(RenderView.SurfaceHolder holder) {
            surfaceHolder = null;
            if (mediaPlayer != null) {
                // The player is detached from the surface but keeps its state and is not released.
                mediaPlayer.setSurface(null);
            }
        }
    };

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setVideoPath(String path) {
        this.path = path;
        // A new path drops any seek still pending from the previous video.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (path == null) {
            return;
        }
        // release(false) keeps targetState, so start() called before setVideoPath still starts the
        // new video: targetState stays STATE_PLAYING and onPrepared calls start.
        release(false);
        IjkMediaPlayer player = new IjkMediaPlayer();
        // With no playerConfig, or with its default of false, decoding is software until
        // setDecIndex(0) stores true.
        boolean codec = playerConfig != null && playerConfig.getBoolean(R.string.pref_key_using_media_codec);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", codec ? 1 : 0);
        if (codec) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate",
                playerConfig.getBoolean(R.string.pref_key_using_media_codec_auto_rotate) ? 1 : 0);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change",
                playerConfig.getBoolean(R.string.pref_key_media_codec_handle_resolution_change) ? 1 : 0);
        }
        // The listeners are attached before prepareAsync, so the prepared callback reaches this
        // view.
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnInfoListener(infoListener);
        player.setOnErrorListener(errorListener);
        player.setDataSource(path, headers);
        // Assigned before prepareAsync so the render callback and isInPlaybackState see the new
        // player.
        mediaPlayer = player;
        if (surfaceHolder != null) {
            surfaceHolder.bindToMediaPlayer(player);
        }
        MLog.d(TAG, "openVideo " + path);
        // While PREPARING, seekTo and start only record their request, and onPrepared applies it.
        currentState = STATE_PREPARING;
        player.prepareAsync();
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // The state is set to PREPARED first, so the seekTo and start below pass
            // isInPlaybackState; the caller's listener runs before the pending seek and start.
            currentState = STATE_PREPARED;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Setting targetState as well clears any pending play request.
            currentState = STATE_COMPLETED;
            targetState = STATE_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Returns false when no listener is set.
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            MLog.d(TAG, "onError " + what + "," + extra);
            // After an error, isInPlaybackState is false until the next openVideo, so start and
            // seekTo only record their requests; the result is the caller's listener's, false when
            // none is set.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        }
    };

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
            && currentState != STATE_PREPARING;
    }

    public void start() {
        // When not ready, only targetState changes and onPrepared starts playback later.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // A player that is not playing is left alone, but targetState still becomes PAUSED, which
        // cancels a deferred start.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            // Cleared so onPrepared does not replay an older pending seek.
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        // Returns -1 while no prepared player exists, whereas getCurrentPosition returns 0; the
        // long ms value is narrowed to int.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    /** 4 = 16:9, 5 = 4:3, others fit the video's ratio. */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        // renderView applies the value when it measures.
        renderView.setAspectRatio(aspectRatio);
    }

    /**
     * 0 = hardware (media codec), 1 = software; saved in playerConfig and used from the next
     * setVideoPath on.
     */
    public void setDecIndex(int decIndex) {
        this.decIndex = decIndex;
        if (playerConfig == null) {
            return;
        }
        // Only index 0 turns the decoder on; any other value, not just 1, stores false in all
        // three flags.
        boolean codec = decIndex == 0;
        playerConfig.putBoolean(R.string.pref_key_using_media_codec, codec);
        playerConfig.putBoolean(R.string.pref_key_using_media_codec_auto_rotate, codec);
        playerConfig.putBoolean(R.string.pref_key_media_codec_handle_resolution_change, codec);
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            // Both states return to IDLE, dropping any pending start; surfaceHolder is kept for
            // the next openVideo.
            targetState = STATE_IDLE;
        }
    }

    public void releasePlayer() {
        release(true);
    }

    /**
     * openVideo passes false to keep targetState, and releasePlayer passes true to clear it; with
     * no player nothing changes.
     */
    private void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }
}
