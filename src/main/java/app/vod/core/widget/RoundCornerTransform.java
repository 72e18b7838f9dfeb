/*
 * Rounds bitmap corners with Glide's TransformationUtils. equals, hashCode and the disk cache key
 * are all built from the ID string and radius, so Glide treats instances with the same radius as
 * the same transform and caches their output under one key.
 */
package app.vod.core.widget;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of a poster by radius pixels.
 */
public class RoundCornerTransform extends BitmapTransformation {
    private static final String ID = "app.vod.core.widget.RoundCornerTransform";

    public float radius;

    public RoundCornerTransform(float radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The float radius is cut to an int, so 8.9 gives 8; outWidth and outHeight are not used.
        return TransformationUtils.roundedCorners(pool, toTransform, (int) radius);
    }

    @Override
    public boolean equals(Object o) {
        // Compared with ==, so two instances are equal only when their floats match exactly.
        return o instanceof RoundCornerTransform && ((RoundCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Float.floatToIntBits(radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        // The float's four bytes follow the ID bytes, in ByteBuffer's default big-endian order, so
        // a different radius gives a different cache key.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }
}
