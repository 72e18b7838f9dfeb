/*
 * Feeds a list of Kind entries to an MListView, one text row per entry showing its name, with rows
 * recycled through a ViewHolder kept in the row's tag. setDatas swaps in a new list and refreshes
 * the view; until it is called, the count is 0.
 */
package com.vallarex.live;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.flashTV51.R;
import com.views.MListView;

import java.util.List;

public class KindAdapter extends BaseAdapter {
    public List<Kind> kinds;

    @Override
    public int getCount() {
        return kinds == null ? 0 : kinds.size();
    }

    @Override
    public Object getItem(int i) {
        return getCount() >= 0 ? kinds.get(i) : null;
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
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kind_item, null);
            holder.firstTextV = convertView.findViewById(R.id.kind_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // While the list scrolls, the row is returned unbound, so a reused row keeps the previous
        // entry's name.
        if (((MListView) viewGroup).isScrollingNow) {
            return convertView;
        }

        Kind kind = kinds.get(i);
        holder.firstTextV.setText(kind.getName());
        return convertView;
    }

    public void setDatas(List<Kind> kinds) {
        // The list is held by reference, so later changes to it show only after another refresh.
        this.kinds = kinds;
        notifyDataSetChanged();
    }

}
