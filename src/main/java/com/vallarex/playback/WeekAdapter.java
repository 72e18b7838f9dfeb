/*
 * Shows a row of date buttons in a RecyclerView, one per ChalDate, each given a background by
 * weekday. Clicks, focus and D-pad keys on those buttons are routed back to a PlaybackAct. The
 * adapter keeps the RecyclerView it is attached to, the data array and its count, the current and
 * selected day indices, and the last holder it marked. Three listener objects are shared by all
 * rows; each points back to the adapter and casts its ItemCallback to PlaybackAct.ItemCallbackImpl
 * to reach the activity. After release, the marking methods return at once and every listener
 * returns without acting.
 */
package com.vallarex.playback;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.rendara.utils.MLog;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;

import app.event.callback.ItemCallback;
import app.lang.LanguageUtils;

public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.MVHolder> {

    public static final String TAG = WeekAdapter.class.getSimpleName();


    public RecyclerView rv;
    /**
     * Last holder found by markCurDate or selkCurDate; resumeCurDate reverts only this one.
     */
    public MVHolder mvHolder;

    public ItemCallback onAdapterItemListener;

    /**
     * Stays -1 until setWeekCurIndex is called.
     */
    public int weekCurIndex = -1; //当前日期
    /**
     * Written by the setter and by each of the three listeners, which store the adapter position
     * of the button that fired.
     */
    public int weekSelIndex;

    public SparseArray<ChalDate> dateArr;
    /**
     * Cached count, set only in setDatas, so the array must be replaced through setDatas.
     */
    public int size;


    /**
     * Created once per adapter and set on every bound button; each holds the adapter until
     * release.
     */
    public MOnFocusChangeListener mOnFocusChangeListener = new MOnFocusChangeListener(this);
    public MOnClickListener mOnClickListener = new MOnClickListener(this);
    public MOnKeyListener mOnKeyListener = new MOnKeyListener(this);


    private void clearDatas() {
        if (dateArr != null) {
            // Empties the array object the caller passed in, not a copy of it.
            dateArr.clear();
            dateArr = null;
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }

    public ChalDate getSelDate(int pos) {
        // Only the upper bound is checked, and pos is used as a SparseArray key.
        return dateArr != null && pos < size ? dateArr.get(pos) : null;
    }


    public int getWeekCurIndex() {
        return weekCurIndex;
    }

    public int getWeekSelIndex() {
        return weekSelIndex;
    }


    /**
     * Marks the day's button as activated rather than selected or focused. The key listener calls
     * it before moving focus out of the row, so the chosen day stays highlighted. It does not
     * deactivate a day marked earlier.
     */
    public void markCurDate(final int position) {
        if (rv == null || position < 0) {
            return;
        }
        // If no holder comes back for the position, rv.scrollToPosition(position) is called and the lookup
        // repeats in a posted runnable. By then rv may already be released, hence the null check.
        mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
        if (mvHolder == null) {
            rv.scrollToPosition(position);
            // Posted so the second lookup runs after the layout pass that scrollToPosition asks
            // for.
            rv.post(new Runnable() {
                @Override
                public void run() {
                    if (rv != null) {
                        mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
                    }
                    if (mvHolder != null) {
                        mvHolder.itemView.setActivated(true);
                    }
                }
            });
        } else if (mvHolder != null) {
            mvHolder.itemView.setActivated(true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.rv = recyclerView;
    }

    /**
     * Each listener's host reference is cut before the field is dropped, because buttons bound
     * earlier still hold those listener objects and their callbacks must then return at once.
     */
    public void release() {
        clearDatas();
        rv = null; //日期列表
        mvHolder = null;
        onAdapterItemListener = null;

        if (mOnKeyListener != null) {
            mOnKeyListener.release();
            mOnKeyListener  = null;
        }

        if (mOnClickListener != null) {
            mOnClickListener.release();
            mOnClickListener = null;
        }

        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.release();
            mOnFocusChangeListener = null;
        }
    }

    //还原之前的item
    public void resumeCurDate() {
        // Only the last stored holder is reverted; if that holder now shows another day, that day
        // is the one deactivated.
        if (mvHolder != null) {
            mvHolder.itemView.setActivated(false);
        }
    }

    /**
     * Same lookup-then-scroll-and-retry as markCurDate, but it marks the button as selected and
     * passes it to LanguageUtils.setViewFocus with both flags true.
     */
    public void selkCurDate(final int position) {
        MLog.d(TAG, "position " + position);
        if (rv == null || position < 0) {
            return;
        }
        mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
        if (mvHolder == null) {
            rv.scrollToPosition(position);
            rv.post((Runnable) () -> {
                if (rv != null) {
                    mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
                }
                if (mvHolder != null) {
                    mvHolder.itemView.setSelected(true);
                    LanguageUtils.setViewFocus(mvHolder.itemView, true, true);
                }
            });
        } else if (mvHolder != null) {
            mvHolder.itemView.setSelected(true);
            LanguageUtils.setViewFocus(mvHolder.itemView, true, true);
        }
    }


    /**
     * notifyDataSetChanged is not called here, so the caller must refresh the RecyclerView after
     * changing the data.
     */
    public void setDatas(SparseArray<ChalDate> dateArr) {
        clearDatas();
        this.dateArr = dateArr;
        this.size = this.dateArr == null ? 0 : dateArr.size();
    }

    public void setOnAdapterItemListener(ItemCallback onAdapterItemListener) {
        this.onAdapterItemListener = onAdapterItemListener;
    }

    public void setWeekCurIndex(int weekCurIndex) {
        this.weekCurIndex = weekCurIndex;
    }

    public void setWeekSelIndex(int weekSelIndex) {
        this.weekSelIndex = weekSelIndex;
    }

    @Override
    public void onBindViewHolder(MVHolder viewHolder, int pos) {
        // With no data, the holder is left unbound and its button keeps whatever it showed before.
        if (size <= 0) {
            return;
        }
        // The week_item layout's root must be a Button, or this cast throws.
        Button item = (Button) viewHolder.itemView;
        item.setOnClickListener(mOnClickListener);
        item.setOnKeyListener(mOnKeyListener);
        item.setOnFocusChangeListener(mOnFocusChangeListener);

        ChalDate chalDate = dateArr.get(pos);
        item.setText(chalDate.getDate());
        // A weekId outside 0 to 6 matches no case, so the button keeps its previous background,
        // which for a reused holder is the last day bound to it.
        switch (chalDate.getWeekId()) {
            case 0: //周日
                item.setBackgroundResource(R.drawable.tv_back_sunday_selector);
                break;
            case 1: //周一
                item.setBackgroundResource(R.drawable.tv_back_monday_selector);
                break;
            case 2: //周二
                item.setBackgroundResource(R.drawable.tv_back_tuesday_selector);
                break;
            case 3:
                item.setBackgroundResource(R.drawable.tv_back_wenesday_seletor);
                break;
            case 4:
                item.setBackgroundResource(R.drawable.tv_back_thuresday_selector);
                break;
            case 5:
                item.setBackgroundResource(R.drawable.tv_back_friday_selector);
                break;
            case 6: //周六
                item.setBackgroundResource(R.drawable.tv_back_saturday_selector);
                break;
        }
    }

    @Override
    public MVHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater from = LayoutInflater.from(AppMain.ctx());
        // Inflated against the parent without attaching, so the parent's layout params apply to
        // the item.
        View itemView = from.inflate(R.layout.week_item, viewGroup, false);
        return new MVHolder(itemView);
    }

    public static class MVHolder extends RecyclerView.ViewHolder {
        public MVHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * On click, stores the button's position as the selected day and asks the activity to request
     * that day's programmes.
     */
    public static class MOnClickListener implements View.OnClickListener {
        public WeekAdapter hostCls;

        public MOnClickListener(WeekAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View v) {
            if (this.hostCls == null || this.hostCls.rv == null) {
                return;
            }
            // getChildAdapterPosition gives RecyclerView.NO_POSITION, which is -1, when the view
            // has no valid adapter position; that value is then passed on as the index.
            this.hostCls.weekSelIndex = this.hostCls.rv.getChildAdapterPosition(v);
            if(this.hostCls.onAdapterItemListener != null){
                int index = this.hostCls.weekSelIndex;
                // The listener must be a PlaybackAct.ItemCallbackImpl; any other ItemCallback throws
                // ClassCastException.
                PlaybackAct act = ((PlaybackAct.ItemCallbackImpl) this.hostCls.onAdapterItemListener).act;
                if (act != null) {
                    PlaybackAct.requestEpg(act, index);
                }
            }
        }


        public void release(){
            this.hostCls = null;
        }
    }

    /**
     * Acts only when a button gains focus, so moving focus along the row updates the selection and
     * reloads programmes for each day reached.
     */
    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public WeekAdapter hostCls;

        public MOnFocusChangeListener(WeekAdapter hostCls){
            this.hostCls = hostCls;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (this.hostCls == null || this.hostCls.rv == null || !hasFocus) {
               return;
            }
            this.hostCls.weekSelIndex = this.hostCls.rv.getChildAdapterPosition(v);
            if (this.hostCls.onAdapterItemListener == null) {
                return;
            }
            int index = this.hostCls.weekSelIndex;
            PlaybackAct.ItemCallbackImpl callback = (PlaybackAct.ItemCallbackImpl) this.hostCls.onAdapterItemListener;
            MLog.d("TV_BACK", "onItemSelected " + index);
            PlaybackAct act = callback.act;
            if (act != null) {
                // The index is written through act.weekAdapter as well as hostCls, before loadEpg
                // runs; act.selHolder is then cleared.
                act.weekAdapter.setWeekSelIndex(index);
                act.loadEpg(index);
                act.selHolder = null;
            }
        }

        public void release(){
           this.hostCls = null;
        }
    }


    /**
     * Handles key-down events only, and returns false in every case, so the event is never
     * consumed and normal key handling and focus movement continue.
     */
    public static class MOnKeyListener implements View.OnKeyListener {
        public WeekAdapter hostCls;
        public MOnKeyListener(WeekAdapter hostCls){
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (this.hostCls == null || this.hostCls.rv == null || event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            // Updated on every key-down, whatever the key, before the key is checked.
            this.hostCls.weekSelIndex = this.hostCls.rv.getChildAdapterPosition(v);
            if(this.hostCls.onAdapterItemListener != null){
                int index = this.hostCls.weekSelIndex;
                PlaybackAct.ItemCallbackImpl callback = (PlaybackAct.ItemCallbackImpl) this.hostCls.onAdapterItemListener;
                PlaybackAct act = callback.act;
                if (act != null) {
                    // Leaving the week row: up to the player, down to the epg list, left from the first day to the channel list
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // Focus leaves the row and descendant focus is blocked, so the buttons
                            // cannot take focus back before the player receives it.
                            LanguageUtils.setViewFocus(act.weekRootV, false, false);
                            act.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            LanguageUtils.setViewFocus(act.videoPlayer, true, true);
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            LanguageUtils.setViewFocus(act.weekRootV, false, false);
                            act.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            // The chosen day is marked activated before focus moves to the
                            // programme list, so it stays highlighted there.
                            act.weekAdapter.markCurDate(act.weekAdapter.getWeekSelIndex());
                            LanguageUtils.setViewFocus(act.epgList, true, true);
                            act.epgList.post(new EpgListTask(callback.act));
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // Left leaves the row only from the first day; from any other day the
                            // default handling moves focus along the row.
                            if (index == 0) {
                                act.weekAdapter.markCurDate(act.weekAdapter.getWeekSelIndex());
                                LanguageUtils.setViewFocus(act.weekRootV, false, false);
                                act.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                LanguageUtils.setViewFocus(act.chalList, true, false);
                                act.chalList.post(new ChalListTask(callback.act));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            return false;
        }

        public void release(){
            this.hostCls = null;
        }

    }

}
