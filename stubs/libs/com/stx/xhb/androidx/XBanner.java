package com.stx.xhb.androidx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the XBanner picture carousel (library not served): keeps the banner data and
 * the auto-play state the app sets; each item gets a page (an ImageView) that the app's loader,
 * the XBannerAdapter given by loadImage, fills. Shows the first page; does not scroll.
 */
public class XBanner extends FrameLayout {

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, android.view.View view, int position);
    }

    public List<Object> data = new ArrayList<>();
    public boolean autoPlay;
    public XBannerAdapter adapter;

    public XBanner(Context context) {
        super(context);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerData(List<?> models) {
        data.clear();
        if (null != models) {
            data.addAll(models);
        }
        removeAllViews();
        for (int i = 0; i < data.size(); ++i) {
            ImageView page = new ImageView(getContext());
            page.setVisibility(i == 0 ? VISIBLE : GONE);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (null != adapter) {
                adapter.loadBanner(this, data.get(i), page, i);
            }
        }
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
    }

    public void stopAutoPlay() {
        autoPlay = false;
    }

    public void startAutoPlay() {
        autoPlay = true;
    }
}
