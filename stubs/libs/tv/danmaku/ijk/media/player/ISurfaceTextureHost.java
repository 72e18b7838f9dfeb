package tv.danmaku.ijk.media.player;

import android.graphics.SurfaceTexture;

/** Stand-in for the ijkplayer library's surface-texture host interface (members called only). */
public interface ISurfaceTextureHost {
    void releaseSurfaceTexture(SurfaceTexture surfaceTexture);
}
