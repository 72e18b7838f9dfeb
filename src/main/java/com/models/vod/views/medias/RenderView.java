/*
 * Defines what a render target supplies to the video view. The view forwards video size, sample
 * aspect ratio, rotation and chosen aspect ratio, and registered callbacks hear the surface's life
 * cycle through a SurfaceHolder that can bind the surface to a player.
 */
package com.models.vod.views.medias;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view the video is rendered into. Aspect ratios: 4 = 16:9, 5 = 4:3, anything else fits the
 * video's own ratio into the parent.
 */
public interface RenderView {
    int AR_16_9_FIT_PARENT = 4;
    int AR_4_3_FIT_PARENT = 5;

    View getView();

    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int sarNum, int sarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(RenderCallback callback);

    void removeRenderCallback(RenderCallback callback);

    /**
     * IjkVideoView keeps the holder from onSurfaceCreated and calls bindToMediaPlayer on it for
     * each new player.
     */
    interface SurfaceHolder {
        void bindToMediaPlayer(IMediaPlayer player);

        RenderView getRenderView();
    }

    interface RenderCallback {
        void onSurfaceCreated(SurfaceHolder holder, int width, int height);

        void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(SurfaceHolder holder);
    }
}
