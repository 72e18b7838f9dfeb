/*
 * Backs the programme list of a channel, held in a SparseArray keyed 0 to epgNum-1, and marks the
 * programme that is playing. A row gets the playing icon and the appended hint only when two
 * things hold: the linked ChalAdapter reports that the selected channel is the playing one, and
 * the row's EpgObj equals curEpg. That row's holder is then kept in selViewHolder. next and prev
 * step from curEpgIndex and stop at the ends of the list.
 */
package com.vallarex.playback;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashTV51.R;
import com.utils.AppMain;

/**
 * 当前被选中的Chal
 * 当前Epg列表
 * 当前正在播放的Epg
 * 当前被点击的Epg
 */

public class EpgAdapter extends BaseAdapter {
    /**
     * Built from AppMain.ctx() when the adapter is created, so that context must be available by
     * then.
     */
    public LayoutInflater layoutInflater = LayoutInflater.from(AppMain.ctx());
    public StringBuilder stringBuilder = new StringBuilder();
    public int epgNum;
    public SparseArray<EpgObj> epgList;

    public EpgObj curEpg; //当前正在播放的epg
    public int curEpgIndex; //当前正在播放的epg的索引
    public ViewHolder selViewHolder; //当前被选中的ViewHolder

    public int selEpgIndex; //当前被选中的epg的索引

    /**
     * Set through attachChalAdapter; while it is null, no row is shown as playing.
     */
    public ChalAdapter chalAdapter;


    public void attachChalAdapter(ChalAdapter chalAdapter){
        this.chalAdapter = chalAdapter;
    }


    @Override
    public int getCount() {
        return epgNum;
    }

    public EpgObj getCurEpg() {
        return curEpg;
    }


    public int getCurEpgIndex() {
        return curEpgIndex;
    }

    @Override
    public Object getItem(int i) {
        return (epgList != null && i < epgNum) ? epgList.get(i) : null;
    }


    public int getSelEpgIndex() {
        return selEpgIndex;
    }

    public ViewHolder getSelViewHolder() {
        return selViewHolder;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.epgitem, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.epgitem);
            holder.iv = convertView.findViewById(R.id.epgImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Looked up by key, so keys must run from 0 to epgNum-1.
        EpgObj epgObj = epgList.get(i);
        stringBuilder.setLength(0);
        // For a programme shown from 20:00 to 21:00 titled News, the text is "20:00-21:00 News".
        stringBuilder.append(epgObj.getShowPlayTime()) //
                .append("-") //
                .append(epgObj.getShowEndTime()) //
                .append(" ") //
                .append(epgObj.getTitle());

        boolean isDraw = true;
        //需要同时判断频道和节目
        if (chalAdapter != null && this.chalAdapter.isSameChal() && curEpg != null && this.curEpg.equals(epgObj)) {
            holder.iv.setImageResource(R.drawable.onplay);
            stringBuilder.append("(再次点击全屏)");
            holder.title.setText(stringBuilder);
            // Holds the holder last bound as playing; it is not cleared when that holder is later
            // reused for another row.
            selViewHolder = holder;
            isDraw = false;
        }

        // Every other row gets the plain text and the replay icon, which also resets a reused
        // holder that had shown the playing icon.
        if (isDraw) {
            holder.title.setText(stringBuilder);
            holder.iv.setImageResource(R.drawable.huikan);
        }
        return convertView;
    }


    public static class ViewHolder {
        public TextView title;
        public ImageView iv;
    }

    public void setDatas(SparseArray<EpgObj> epgList) {
        this.epgList = epgList;
        this.epgNum = epgList == null ? 0 : epgList.size();
        notifyDataSetChanged();
    }


    public void setSelViewHolder(ViewHolder selViewHolder) {
        this.selViewHolder = selViewHolder;
    }

    public void setCurEpgIndex(int epgIndex) {
        this.curEpgIndex = epgIndex;
    }

    public void setSelEpgIndex(int selEpgIndex) {
        this.selEpgIndex = selEpgIndex;
    }

    public void setCurEpg(EpgObj curEpg) {
        this.curEpg = curEpg;
    }

    /**
     * Steps forward from curEpgIndex and stops at the last entry: with epgNum 5 and curEpgIndex 4,
     * nextPos 5 becomes 4, so the same programme is returned.
     */
    public EpgObj next() {
        int nextPos = this.curEpgIndex + 1;
        nextPos = nextPos >= epgNum ? epgNum - 1 : nextPos;
        return epgList == null ? null : epgList.get(nextPos);
    }

    //上一个回看
    public EpgObj prev() {
        // With curEpgIndex 0 the position stays at 0, so the first programme is returned.
        int nextPos = this.curEpgIndex - 1;
        nextPos = nextPos < 0 ? 0 : nextPos;
        return epgList == null ? null : epgList.get(nextPos);
    }

}
