/*
 * Backs a list of Chal entries held in a SparseArray, showing each entry's id and name. It tracks
 * two positions: the channel that is playing (cur) and the channel selected in the list (sel).
 * setCurChalIndex moves both positions together, while setSelChalIndex moves only the selection,
 * and isSameChal compares the two indices. The count is cached by setDatas, so a new array must go
 * through setDatas for the list to see its size.
 */
package com.vallarex.playback;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.flashTV51.R;

public class ChalAdapter extends BaseAdapter {

    public SparseArray<Chal> chals;

    public Chal curChal;//当前正在播放的Chal
    public int curChalIndex;//当前正在播放的索引
    /**
     * Cached size, set only by setDatas; changing the array directly leaves this count stale.
     */
    public int chalNum;

    public Chal selChal;//当前选中的Chal，选中epg的chal
    public int selChalIndex;

    @Override
    public int getCount() {
        return chalNum;
    }


    public Chal getCurChal() {
        return curChal;
    }

    @Override
    public Object getItem(int i) {
        // The position is used as a SparseArray key, so rows line up only when keys run from 0 to
        // chalNum-1. A missing key gives null.
        return (chals != null && i < chalNum) ? chals.get(i) : null;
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
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chalitem, viewGroup, false);
            holder.idTextV = convertView.findViewById(R.id.chalitem_order);
            holder.nameTextV = convertView.findViewById(R.id.chalitem);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Chal chal = chals.get(i);
        holder.idTextV.setText(chal.getId());
        holder.nameTextV.setText(chal.getName());
        return convertView;
    }


    public static class ViewHolder {
        public TextView idTextV;
        public TextView nameTextV;
    }

    public void setDatas(SparseArray<Chal> chals) {
        this.chals = chals;
        this.chalNum = this.chals == null ? 0 : chals.size();
        notifyDataSetChanged();
    }

    public void setCurChalIndex(int curChalIndex) {
        // The playing and selected positions are set together, so isSameChal is true right after
        // this call.
        this.curChalIndex = this.selChalIndex = curChalIndex;
        // An index with no entry leaves both the playing and the selected channel null.
        this.selChal = this.curChal = (Chal) getItem(curChalIndex);
    }


    public void setCurChal(Chal curChal) {
        this.curChal = curChal;
    }

    public void setSelChalIndex(int selChalIndex) {
        this.selChalIndex = selChalIndex;
        this.selChal = (Chal) getItem(selChalIndex);
    }

    public void setSelChal(Chal selChal) {
        this.selChal = selChal;
    }


    public Chal getSelChal() {
        return selChal;
    }

    /**
     * Compares indices only; setCurChal and setSelChal change the objects without touching the
     * indices.
     */
    public boolean isSameChal() {
        return this.selChalIndex == this.curChalIndex;
    }

    public int getSelChalIndex() {
        return selChalIndex;
    }

}
