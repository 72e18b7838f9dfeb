package com.vallarex.live;

import android.widget.ImageView;
import android.widget.TextView;

/** Row views of the live kind and channel lists (kind_item, epg_item). */
public class ViewHolder {
    public ImageView firstImgV;
    public TextView firstTextV;
    public ImageView imgV;
}
