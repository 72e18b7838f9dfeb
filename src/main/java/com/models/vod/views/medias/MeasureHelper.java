/*
 * Computes the render view's size into measuredWidth and measuredHeight. For a 90 or 270 degree
 * rotation it swaps the specs. It takes each spec's default size and picks a ratio: 16:9 or 4:3
 * when fixed, otherwise video width over height scaled by the sample aspect ratio. It then shrinks
 * whichever side is too long. The video fields and currentAspectRatio must be set before
 * doMeasure.
 */
package com.models.vod.views.medias;

import android.view.View;

/**
 * Measures a render view: the largest size within the parent's spec that keeps the chosen aspect
 * ratio (RenderView AR_*), or the video's own ratio when it is known.
 */
public class MeasureHelper {
    public View view;
    public int videoWidth;
    public int videoHeight;
    public int videoSarNum;
    public int videoSarDen;
    public int videoRotationDegree;
    public int measuredWidth;
    public int measuredHeight;
    public int currentAspectRatio;

    public MeasureHelper(View view) {
        this.view = view;
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For rotated video the parent's width bounds the video's height, so the two specs trade
        // places.
        if (videoRotationDegree == 90 || videoRotationDegree == 270) {
            int spec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = spec;
        }
        // getDefaultSize returns the video size for an UNSPECIFIED spec and the spec size for
        // AT_MOST or EXACTLY.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        float ratio = 0;
        if (currentAspectRatio == RenderView.AR_16_9_FIT_PARENT) {
            ratio = 16f / 9f;
        } else if (currentAspectRatio == RenderView.AR_4_3_FIT_PARENT) {
            ratio = 4f / 3f;
        } else if (videoWidth > 0 && videoHeight > 0) {
            ratio = (float) videoWidth / videoHeight;
            if (videoSarNum > 0 && videoSarDen > 0) {
                // Example: 720x576 with sample ratio 16:15 gives 1.25 * 16 / 15, about 1.333.
                ratio = ratio * videoSarNum / videoSarDen;
            }
        }
        // A ratio of 0 (no fixed ratio and unknown video size) leaves the default sizes as they
        // are.
        if (ratio > 0 && width > 0 && height > 0) {
            // Example: 1920x1080 with 4:3: 1.78 exceeds 1.333, so the width becomes 1080 * 1.333 =
            // 1440 and the height stays.
            if ((float) width / height > ratio) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }
}
