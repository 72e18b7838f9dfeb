/*
 * Shows the names of VOD kinds in a RecyclerView and fans each item's click, key and focus events
 * out to registered ItemEventListeners together with the item's adapter position. One click, one
 * key and one focus listener object are shared by every item view, and each reaches back into the
 * adapter for recyclerView, listenerCount and rvItemListeners. Focus changes also animate item
 * text between a normal and a 1.5x size through two shared ValueAnimators. The caller sets kinds,
 * itemCount and recyclerView directly; release() detaches the shared listeners.
 */
package app.home.topkind;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.models.vod.datas.VODKind;

import java.util.ArrayList;
import java.util.List;

import app.lang.LanguageUtils;
import app.listener.ItemEventListener;

@SuppressWarnings("unused")
public class TopKindAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;

    public List<VODKind> kinds;
    /**
     * Returned by getItemCount() as is, not derived from kinds, so it must stay no larger than
     * kinds.size() or onBindViewHolder fails on kinds.get(position).
     */
    public int itemCount;
    /**
     * Position whose item view is set activated on bind and which getSelectedKind() reads.
     */
    public int selectedIndex;
    /**
     * Kept equal to rvItemListeners.size() by the add and remove methods; the event loops iterate
     * up to this count.
     */
    public int listenerCount;
    /**
     * Shared across items: each start retargets its listener to the TextView that just lost focus.
     */
    public android.animation.ValueAnimator shrinkAnimator;
    public TextSizeAnimator shrinkListener;
    public ValueAnimator growAnimator;
    public TextSizeAnimator growListener;

    public FocusChangeListener focusListener;
    public ClickListener clickListener;
    public KeyEventListener keyListener;
    public List<ItemEventListener> rvItemListeners;
    /**
     * Needed by the shared listeners to turn an item view into a position or view holder; while
     * null, their calls throw and the exception is swallowed.
     */
    public RecyclerView recyclerView;

    public TopKindAdapter(final Context context) {
        inflater= LayoutInflater.from(context);

        // Runs while every listener field is still null, so here it only resets listenerCount to
        // 0.
        release();
        clickListener=new ClickListener(this);
        keyListener=new KeyEventListener(this);
        focusListener =new FocusChangeListener(this);
        rvItemListeners =new ArrayList<>();

        float textSizeNormal=context.getResources().getDimension(R.dimen.home_top_item_text_v_textSize);
        // getDimension() returns pixels, e.g. 20px normal gives 30px focused; both animators run
        // linearly for 100 ms between these two values.
        float textSizeFocus=textSizeNormal*1.5f;

        shrinkAnimator = ValueAnimator.ofFloat(textSizeFocus, textSizeNormal);
        shrinkAnimator.setInterpolator(new LinearInterpolator());
        shrinkAnimator.setDuration(100);
        shrinkListener=new TextSizeAnimator();
        shrinkAnimator.addUpdateListener(shrinkListener);

        growAnimator = ValueAnimator.ofFloat(textSizeNormal, textSizeFocus);
        growAnimator.setInterpolator(new LinearInterpolator());
        growAnimator.setDuration(100);
        growListener= new TextSizeAnimator();
        growAnimator.addUpdateListener(growListener);
    }
    
    /**
     * Update listener whose target TextView is swapped before each start, so one animator can
     * serve any item.
     */
    public static class TextSizeAnimator implements ValueAnimator.AnimatorUpdateListener {
        public TextView textView;

        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            if(textView==null){
                return;
            }
            final float v = (Float)animation.getAnimatedValue();
            // Unit PX matches the pixel values taken from getDimension().
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v);
        }
    }

    public VODKind getSelectedKind(){
        VODKind vodKind=null;
        // A null kinds list or an index outside it, e.g. selectedIndex 5 with three kinds, makes
        // get() throw, and the method returns null.
        try {
            vodKind=kinds.get(selectedIndex);
        }catch (Exception e){}
        return vodKind;
    }

    public void addRvItemListener(ItemEventListener listener){
        if(listener!=null&& rvItemListeners!=null) {
            // indexOf uses equals(), so an equal listener is added once and listenerCount rises
            // only with a real add.
            if (rvItemListeners.indexOf(listener)<0){
                rvItemListeners.add(listener);
                listenerCount++;
            }
        }
    }

    public void delVodKindListener(ItemEventListener listener){
        if(listener!=null&& rvItemListeners!=null) {
            if (rvItemListeners.indexOf(listener)>=0){
                rvItemListeners.remove(listener);
                listenerCount--;
            }
        }
    }

    // Drops all item listeners and detaches the view listeners from this adapter.
    public final void release(){
        if(rvItemListeners!=null){
            rvItemListeners.clear();
        }
        listenerCount=0;

        // Clearing each listener's adapter reference makes handlers already set on item views
        // return early, since they outlive this call.
        if(clickListener !=null){
            clickListener.adapter=null;
            clickListener=null;
        }
        if(keyListener!=null){
            keyListener.adapter=null;
            keyListener=null;
        }
        if(focusListener !=null){
            focusListener.adapter=null;
            focusListener =null;
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder,
                                 int position) {
        final String name=kinds.get(position).getName();
        final KindViewHolder kindViewHolder=(KindViewHolder)holder;
        if(kindViewHolder.nameView!=null){
            kindViewHolder.nameView.setText(name);
        }
        if(kindViewHolder.itemView!=null){
            // The same three listener objects go on every item; after release() they are null, so
            // rebinding removes the item's listeners.
            kindViewHolder.itemView.setOnClickListener(clickListener);
            kindViewHolder.itemView.setOnFocusChangeListener(focusListener);
            kindViewHolder.itemView.setOnKeyListener(keyListener);
        }
        final boolean selected=position==selectedIndex;
        if(kindViewHolder.itemView!=null){
            // Activated marks only the selectedIndex item and is reset to false when a recycled
            // view is bound to any other position.
            kindViewHolder.itemView.setActivated(selected);
        }
    }

    @NonNull
    @SuppressWarnings("ConstantConditions")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        final View root=inflater.inflate(R.layout.home_top_item_layout,parent,false);
        return new KindViewHolder(root);
    }

    public static class KindViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView nameView;

        public KindViewHolder(@NonNull View itemView) {
            super(itemView);

            // The item layout's root must be a ViewGroup whose first child is an
            // AppCompatTextView, or this cast throws ClassCastException.
            nameView =(AppCompatTextView)((ViewGroup)itemView).getChildAt(0);
        }
    }

    public static class ClickListener implements View.OnClickListener {
        public TopKindAdapter adapter;

        public ClickListener(final TopKindAdapter adapter){
            this.adapter=adapter;
        }

        @Override
        public void onClick(final View v) {
            if(adapter==null){
                return;
            }
            try {
                // getChildAdapterPosition may return RecyclerView.NO_POSITION (-1), e.g. while the
                // item is being removed; that value is passed on unchanged.
                final int position = adapter.recyclerView.getChildAdapterPosition(v);
                final int count=adapter.listenerCount;
                // A listener that throws ends the loop, so later listeners miss the event because
                // the catch sits outside it.
                for(int i=0;i<count;i++){
                    adapter.rvItemListeners.get(i).onItemClick(v,position);
                }
            }catch (Exception e){}
        }
    }

    public static class KeyEventListener implements View.OnKeyListener {

        public TopKindAdapter adapter;

        public KeyEventListener(final TopKindAdapter adapter){
            this.adapter=adapter;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            final int action = event.getAction();
            // Only ACTION_DOWN and ACTION_MULTIPLE events reach the listeners.
            if(action== KeyEvent.ACTION_UP){
                return false;
            }
            if(adapter==null){
                return false;
            }

            try {
                final int position = adapter.recyclerView.getChildAdapterPosition(v);
                final int count=adapter.listenerCount;
                for(int i=0;i<count;i++){
                    adapter.rvItemListeners.get(i).onItemKey(v,keyCode,event,position);
                }
            }catch (Exception e){}
            // Always false, so the event continues to the view's normal key handling, such as
            // focus movement.
            return false;
        }
    }

    public static class FocusChangeListener implements View.OnFocusChangeListener {

        public TopKindAdapter adapter;

        public FocusChangeListener(final TopKindAdapter adapter){
            this.adapter=adapter;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(adapter==null){
                return;
            }

            try {
                if (hasFocus) {
                    final KindViewHolder holder=(KindViewHolder)adapter.recyclerView.getChildViewHolder(v);
                    final ValueAnimator animator=adapter.growAnimator;
                    final TextSizeAnimator listener=adapter.growListener;
                    final TextView textView= holder.nameView;
                    // The running animation is ended before its target is reassigned; end() jumps
                    // to the final value, so the view it was animating gets the full size rather
                    // than the new view.
                    if(animator.isRunning()){
                        animator.end();
                    }
                    listener.textView=textView;
                    animator.start();

                    // onItemSelected fires only on gaining focus, after the grow animation has
                    // started.
                    final int position = adapter.recyclerView.getChildAdapterPosition(v);
                    final int count=adapter.listenerCount;
                    for(int i=0;i<count;i++){
                        adapter.rvItemListeners.get(i).onItemSelected(v,position);
                    }
                } else {
                    final KindViewHolder holder=(KindViewHolder)adapter.recyclerView.getChildViewHolder(v);
                    final ValueAnimator animator=adapter.shrinkAnimator;
                    final TextSizeAnimator listener=adapter.shrinkListener;
                    final TextView textView= holder.nameView;
                    if(animator.isRunning()){
                        animator.end();
                    }
                    listener.textView=textView;
                    animator.start();
                }
            }catch (Exception ignored){
            }
        }
    }

    public void focusItem(final int position){
        // Returns null when the item at position isn't laid out, e.g. scrolled off screen, and
        // then no focus is requested.
        final KindViewHolder holder = (KindViewHolder)recyclerView.findViewHolderForAdapterPosition(position);
        if(holder!=null) {
            LanguageUtils.setViewFocus(holder.itemView,true,true);
        }
    }

}
