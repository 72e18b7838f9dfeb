/*
 * Builds a focusable PopupWindow with four vertical lists and an OK button, registers itself with
 * the fragment as Host, and submits a filter data task that reports to the host's handler. A click
 * on a row makes it current in its list, and a click in the year list also records the row in
 * selectedYear. apply reads each list's current entry and builds the result. A dismissal without
 * apply calls dismissFilter. The fragment is cast to Host, so it must implement that interface.
 */
package app.vod.common;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.models.vod.datas.VODKind;
import com.rendara.utils.Utils;

import app.listener.ItemEventListener;
import app.live.ActManager;
import app.ui.search.keyboard.FilterAdapter;
import app.ui.search.keyboard.FocusListAdapter;
import app.ui.search.keyboard.LeftKindAdapter;
import app.vod.browse.VodTaskManager;

/**
 * Filter dialog of a VOD browse screen: category, area, language and year columns filled by the
 * host's message 46, and an OK button. OK turns the choices into the filter kind (pid = kid = -4,
 * name "category|area|language|year") and its category id (filterParams), then asks the host to
 * load it (message 32). Closing it without OK drops it from the host.
 */
public class FilterPopup {

    /** The browse screen the filter belongs to. */
    public interface Host {
        /**
         * Receives the filter data task's messages and message 32 from apply.
         */
        Handler filterHandler();

        /**
         * Called from the constructor with the new popup.
         */
        void setFilterPopup(FilterPopup popup);

        /**
         * Called on dismissal, but only when apply has not run.
         */
        void dismissFilter();
    }

    public Fragment fragment;
    public PopupWindow dialog;
    public View contentView;
    public ViewGroup focusView;
    public LeftKindAdapter categoryAdapter;
    public LeftKindAdapter areaAdapter;
    public LeftKindAdapter languageAdapter;
    public FilterAdapter yearAdapter;
    /**
     * Changed only by clicks in the year list, so until a click it stays 0 and apply uses the
     * first year row.
     */
    public int selectedYear;
    public VODKind filterKind;
    public String filterParams;
    /**
     * Lets the dismiss listener tell an OK dismissal from a cancel.
     */
    public boolean applied;

    public FilterPopup(Fragment fragment) {
        this.fragment = fragment;
        // inflated against a parent, so that the root keeps its layout size for the window
        contentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.vod_filter_popup,
                new FrameLayout(fragment.getContext()), false);
        focusView = contentView.findViewById(R.id.filter_lists_root_v);
        categoryAdapter = new LeftKindAdapter(list(R.id.filter_category_rv));
        areaAdapter = new LeftKindAdapter(list(R.id.filter_area_rv));
        languageAdapter = new LeftKindAdapter(list(R.id.filter_language_rv));
        yearAdapter = new FilterAdapter(list(R.id.filter_year_rv));
        bind(categoryAdapter);
        bind(areaAdapter);
        bind(languageAdapter);
        bind(yearAdapter);
        contentView.findViewById(R.id.filter_ok_btn).setOnClickListener(v -> apply());

        // The size comes from the root's layout params, which exist because the root was inflated
        // against a parent. The true argument makes the window focusable, so D-pad keys reach the
        // lists.
        ViewGroup.LayoutParams size = contentView.getLayoutParams();
        dialog = new PopupWindow(contentView, size.width, size.height, true);
        dialog.setOnDismissListener(() -> {
            if (!applied && this.fragment instanceof Host) {
                ((Host) this.fragment).dismissFilter();
            }
        });

        // This cast throws ClassCastException when the fragment does not implement Host.
        Host host = (Host) fragment;
        host.setFilterPopup(this);
        // The new task and its Future are stored on the shared VodTaskManager and replace the
        // references it held before.
        VodTaskManager manager = VodTaskManager.getInstance();
        manager.filterFuture = ActManager.getClient().submitTask(manager.filterTask
                = new VodTaskManager.FilterDataTask(manager, fragment.getContext(), host.filterHandler()));
    }

    RecyclerView list(int id) {
        RecyclerView rv = contentView.findViewById(id);
        // Each list gets its own vertical LinearLayoutManager before bind attaches the adapter.
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext(), LinearLayoutManager.VERTICAL, false));
        return rv;
    }

    void bind(final FocusListAdapter<?> adapter) {
        adapter.recyclerView.setAdapter(adapter);
        adapter.addRvItemListener(new ItemEventListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // apply reads the year from selectedYear rather than from the year adapter's
                // current position, so the clicked row is recorded here as well.
                adapter.focusItem(position);
                if (adapter == yearAdapter) {
                    selectedYear = position;
                }
            }
        });
    }

    /** Moves focus out of the given list (if any) into the given list of this popup. */
    public void updateFocus(ViewGroup fromRoot, FocusListAdapter<?> fromAdapter, View content,
                            ViewGroup toRoot, FocusListAdapter<?> toAdapter, Runnable after) {
        // The old list loses its item focus and is blocked from descendant focus before the new
        // list is opened and restores its focus, so focus does not stay on the old list. after is
        // posted on content, so content must not be null when after is given.
        if (fromAdapter != null) {
            fromAdapter.clearItemFocus();
        }
        if (fromRoot != null) {
            fromRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        if (toRoot != null) {
            toRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        if (toAdapter != null) {
            toAdapter.restoreItemFocus();
        }
        if (after != null) {
            content.post(after);
        }
    }

    /**
     * When getItem returns null for the current position, the R.string.all text is used instead of
     * a name.
     */
    String nameAt(LeftKindAdapter adapter) {
        VODKind kind = adapter.getItem(adapter.currentPosition);
        return kind == null ? fragment.getString(R.string.all) : kind.getName();
    }

    public void apply() {
        if (fragment == null) {
            return;
        }
        // When there is no category, filterParams becomes "0".
        VODKind category = categoryAdapter.getItem(categoryAdapter.currentPosition);
        String year = yearAdapter.getItem(selectedYear);
        filterKind = new VODKind();
        filterKind.setPid(-4);
        filterKind.setKid(-4);
        // Kinds named A, B and C with year row Y give the name "A|B|C|Y"; any null kind or year is
        // replaced by the R.string.all text.
        filterKind.setName(nameAt(categoryAdapter) + "|" + nameAt(areaAdapter) + "|"
                + nameAt(languageAdapter) + "|" + (year == null ? fragment.getString(R.string.all) : year));
        // Only the category's kid reaches filterParams, so kid 12 gives "12"; area, language and
        // year appear only in the name.
        filterParams = String.valueOf(category == null ? 0 : category.getKid());
        // applied is set before dismiss, so the dismiss listener, whenever it runs, sees that OK
        // was chosen and does not call dismissFilter.
        applied = true;
        dialog.dismiss();
        // filterKind and filterParams are already set when message 32 goes out, so the host can
        // read them.
        Utils.sendMsg(((Host) fragment).filterHandler(), 32);
    }
}
