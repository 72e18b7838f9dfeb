/*
 * Feeds a list of Chal entries to an MListView. Each row shows the entry's id and name, a marker
 * on the row whose name equals the current channel name, and an icon loaded through Glide. Rows
 * are recycled through a ViewHolder kept in the row's tag. Each icon view also keeps its own
 * MImageTarget in its tag, so a reused row can cut off the old load before starting a new one. No
 * row is bound while the list reports that it is scrolling.
 */
package com.vallarex.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashTV51.R;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.views.MListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChalAdapter extends BaseAdapter {
    public List<Chal> chals;
    public String name; //当前频道
    /**
     * Reused for every row and emptied before each use, so no row's text carries over into the
     * next.
     */
    public StringBuilder stringBuilder = new StringBuilder();

    /**
     * A null list is swapped for an empty one, so getCount returns 0 instead of throwing.
     */
    public ChalAdapter(List<Chal> chals) {
        this.chals = chals;
        if (this.chals == null) {
            this.chals = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return chals.size();
    }

    @Override
    public Object getItem(int i) {
        return chals.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.epg_item, null);
            holder.firstImgV = convertView.findViewById(R.id.imgPlayTag);
            holder.firstTextV = convertView.findViewById(R.id.channelName);
            holder.imgV = convertView.findViewById(R.id.channelImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The old target still points at this image view; releasing it makes a load for the
            // previous row that finishes late do nothing here.
            MImageTarget imageTarget = (MImageTarget) holder.imgV.getTag();
            if (imageTarget != null) {
                MLog.e("ChalAdapter", "have old glide request, release");
                imageTarget.release();
            }
            // Clearing the tag and drawable stops the reused row from showing the previous icon
            // and stops the same target from being released twice.
            holder.imgV.setTag(null);
            holder.imgV.setImageDrawable(null);
        }

        // Assumes the parent is an MListView. While it scrolls, the row is returned unbound: a
        // reused row keeps its old text, and its icon is already cleared.
        if (((MListView) viewGroup).isScrollingNow) {
            return convertView;
        }

        Chal chal = chals.get(i);

        stringBuilder.setLength(0);
        // An id of 0 is left out: id 12 with name News gives "12 News", while id 0 gives " News".
        holder.firstTextV.setText(stringBuilder.append(chal.getId() == 0 ? "" : chal.getId()).append(" ").append(chal.getName()));
        if (!TextUtils.isEmpty(name) && name.equals(chal.getName())) {
            holder.firstImgV.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so names stay aligned across
            // rows.
            holder.firstImgV.setVisibility(View.INVISIBLE);
        }

        String imgUrl = chal.getIcon();
        // Relative icon paths get the current data host put in front, as host followed by
        // "/a.png". Paths that already start with http, https included, and empty ones are used as
        // they are.
        if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")) {
            String host = HostUtil.Ins().getCurDataHost();
            imgUrl = String.format("%s%s", host, imgUrl);
        }
        Context context = convertView.getContext();
        // A fresh target is made for each bind and stored in the tag, so the next reuse of this
        // row can release it.
        MImageTarget imageTarget = new MImageTarget(holder.imgV);
        holder.imgV.setTag(imageTarget);
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.ALL);
        requestBuilder.into(imageTarget);
        return convertView;
    }

    public void setCurName(String name) {
        this.name = name;
    }

    /**
     * Glide target that writes into an image view it holds only weakly; after release, every
     * callback finds no view and does nothing.
     */
    public static class MImageTarget extends SimpleTarget<Drawable> {

        public WeakReference<ImageView> reference;

        public MImageTarget(ImageView imgV) {
            super();
            this.reference = new WeakReference<>(imgV);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            ImageView imgV = reference.get();
            if (imgV != null) {
                imgV.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imgV.setImageResource(com.android.flashTV51.R.mipmap.def_icon);
            }
        }

        public void release() {
            reference.clear();
        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            ImageView imgV = reference.get();
            if (imgV != null) {
                // A loaded icon is stretched to fill the view.
                imgV.setScaleType(ImageView.ScaleType.FIT_XY);
                imgV.setImageDrawable(resource);
            }
        }

        @Override
        public Request getRequest() {
            return null;
        }

        /**
         * The remaining callbacks are empty, so no placeholder is drawn while an icon loads.
         */
        @Override
        public void onDestroy() {}

        @Override
        public void onLoadCleared(Drawable placeholder) {}

        @Override
        public void onLoadStarted(Drawable placeholder) {}

        @Override
        public void onStart() {}

        @Override
        public void onStop() {}

        @Override
        public void removeCallback(SizeReadyCallback callback) {}

        @Override
        public void setRequest(Request request) {}
    }

}
