package tv.danmaku.ijk.media.player;

import android.graphics.SurfaceTexture;

/** Stand-in for the ijkplayer library's surface-texture holder interface (members called only). */
public interface ISurfaceTextureHolder {
    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    SurfaceTexture getSurfaceTexture();

    void setSurfaceTextureHost(ISurfaceTextureHost host);
}
