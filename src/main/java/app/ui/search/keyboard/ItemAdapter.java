/*
 * Builds a language list from the tags in R.array.lang_tag, with the sys tag shown as the
 * localized system label. Rows are plain TextViews made in code and focusable for remote
 * navigation. The adapter itself is the click and focus listener of every row; it finds the row
 * position through the RecyclerView it is attached to and forwards it to each registered
 * ItemEventListener.
 */
package app.ui.search.keyboard;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.listener.ItemEventListener;

/**
 * List of the languages in R.array.lang_tag, each shown in its own language ("sys" as the
 * system entry); clicks and focus go to the added listeners with the item position.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder>
        implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Set in onAttachedToRecyclerView; until then clicks and focus are not forwarded.
     */
    public RecyclerView owner;
    public Context context;
    public List<ItemEventListener> listeners = new ArrayList<>();
    /**
     * Display names, index-parallel to lang_tag, so a position maps back to its tag.
     */
    public String[] items;

    public ItemAdapter(Context context) {
        this.context = context;
        String[] tags = context.getResources().getStringArray(R.array.lang_tag);
        items = new String[tags.length];
        for (int i = 0; i < tags.length; ++i) {
            Locale locale = Locale.forLanguageTag(tags[i]);
            // getDisplayName(locale) names the language in itself, so a de tag shows Deutsch
            // whatever the system language.
            items[i] = "sys".equals(tags[i]) ? context.getString(R.string.lang_sys)
                    : locale.getDisplayName(locale);
        }
    }

    public void addRvItemListener(ItemEventListener listener) {
        // Null and duplicates are ignored, so a listener gets each event once.
        if (null != listener && null != listeners && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Calls release on each listener but leaves them in the list, so they still receive later
     * events.
     */
    public void clearListeners() {
        if (null == listeners) {
            return;
        }
        for (ItemEventListener listener : listeners) {
            listener.release();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        owner = recyclerView;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 10dp on every side, converted to pixels with the screen density.
        int pad = (int) (10 * parent.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(0xFFFFFFFF);
        textView.setBackgroundResource(R.drawable.home_btn_bg);
        textView.setFocusable(true);
        // In touch mode a first tap moves focus to a row rather than clicking it.
        textView.setFocusableInTouchMode(true);
        textView.setOnClickListener(this);
        textView.setOnFocusChangeListener(this);
        return new ItemHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        ((TextView) holder.itemView).setText(items[position]);
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.length;
    }

    @Override
    public void onClick(View v) {
        if (null == owner || null == listeners) {
            return;
        }
        // A row being removed gives -1, which is passed on as is.
        int position = owner.getChildAdapterPosition(v);
        // Walks a copy, so a listener may add listeners during its callback without breaking the
        // loop.
        for (ItemEventListener listener : new ArrayList<>(listeners)) {
            listener.onItemClick(v, position);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only focus gains are forwarded; losing focus reports nothing.
        if (!hasFocus || null == owner || null == listeners) {
            return;
        }
        int position = owner.getChildAdapterPosition(v);
        for (ItemEventListener listener : listeners) {
            listener.onItemSelected(v, position);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
