/*
 * Drives a TV video-on-demand browse screen: a category list on the left, a kind list beside it, a
 * six-column movie grid, and search and favourites/history buttons above the grid. Loads go
 * through the shared VodTaskManager and are handed messageHandler, which chains them: category
 * results (28) start a kind load, kind results (29) queue message 32, and 32 starts a movie load
 * whose result (30) fills the grid and its header. D-pad focus moves between the areas by
 * switching each root's descendant focusability, and the focus code treats the root set to
 * FOCUS_AFTER_DESCENDANTS as the active area. The static nested listeners hold a fragment
 * reference, and execExDestroy clears the links that the handler, button, key and gesture
 * listeners and popup keep.
 */
package app.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.crvod.base.BaseActivity;
import com.models.crvod.newvod.MainActivity;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;

import app.ui.search.keyboard.LeftKindAdapter;
import app.ui.search.keyboard.FilterAdapter;
import app.ui.search.keyboard.RightKindAdapter;
import app.ui.search.keyboard.SelectPositionRunnable;
import app.ui.search.keyboard.MovieAdapter2;
import app.ui.base.LogFragment;
import app.vod.browse.VodTaskManager;
import app.event.EventBus;
import app.lang.LanguageUtils;
import app.listener.ItemEventListener;
import app.vod.common.FilterPopup;
import app.widget.GridSpacingDecoration;
import app.vod.common.FilterView;
import app.util.GestureListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Also serves as FilterPopup.Host: the popup gets its handler from filterHandler and is attached
 * and detached through setFilterPopup and dismissFilter. While one is attached, hasFilter makes
 * every movie load in this class carry the popup's filterParams as its class id.
 */
public class VodMainFragment extends LogFragment implements FilterPopup.Host {
    public static final String TAG = VodMainFragment.class.getSimpleName();

    /* views */
    public FrameLayout contentRoot;
    /**
     * Header above the grid; case 30 writes the loaded kind text here, drawn larger up to and
     * including the first '|' and smaller after it.
     */
    public TextView contentKindText;
    /**
     * Shows the page text that case 30 reads from the movie result bundle.
     */
    public TextView contentPageText;
    /**
     * Six-column movie grid; its adapter's selectedPosition is what onResume focuses again.
     */
    public RecyclerView contentList;
    public RecyclerView kindLeftList;   // vod kind category
    public RecyclerView kindRightList;  // vod kind
    /**
     * Root of the category list; its descendant focusability tells onResume whether the category
     * area is the active one.
     */
    public FrameLayout kindLeftRoot;
    /**
     * Root of the kind list; the grid, button and category key handlers block or open it when
     * moving focus, and onResume checks it second.
     */
    public FrameLayout kindRightRoot;
    public Button searchButton;
    public Button favHistoryButton;
    /**
     * Button to focus again on the next onResume; set by ButtonClickListener before another
     * fragment is shown and cleared at the end of onResume, so it is used once.
     */
    public Button focusedButton;
    /* colder datas*/
    public VODKind currentKind;
    /* listener */
    public FlingListener flingListener;
    /**
     * Receives load results and internal requests by message number; created in onCreate so it
     * exists before onCreateView starts the first load.
     */
    public MessageHandler messageHandler;
    public View rootView;
    /* popup menu*/
    public FilterView menuPopup;
    /**
     * Non-null while a filter is applied; message 32 then takes the kind and class id from it
     * instead of the selected kind.
     */
    public FilterPopup filterPopup;
    public LeftKindAdapter kindLeftAdapter;
    public RightKindAdapter kindRightAdapter;
    public MovieAdapter2 contentAdapter;
    public ItemEventListener kindLeftListener;
    public ItemEventListener kindRightListener;
    public ItemEventListener contentListener;
    public ButtonClickListener buttonClickListener;
    public FocusKeyListener keyListener;
    /**
     * Shared VodTaskManager instance set in onCreate; onCreateView calls it directly, so onCreate
     * has to run first.
     */
    public VodTaskManager vodLoader;

    /**
     * Puts focus back into whichever area's root allows descendant focus, checking the grid first,
     * then the kind list, then the category list. In the grid area a remembered button wins over
     * the grid item; list items are focused through post so the call runs on a later pass of the
     * UI thread rather than inside onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
        if (contentRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            if (focusedButton != null) {
                LanguageUtils.setViewFocus(focusedButton, true, true);
            } else if (contentAdapter != null && contentAdapter.getItemCount() > 0) {
                // selectedPosition is the last item MovieListListener.onItemSelected recorded, so
                // the same movie regains focus.
                contentList.post(() -> contentAdapter.focusItem(contentAdapter.selectedPosition));
            }
        } else if (kindRightRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            if (kindRightAdapter != null && kindRightAdapter.getItemCount() > 0) {
                kindRightList.post(() -> kindRightAdapter.focusItem(kindRightAdapter.currentPosition));
            }
        } else if (kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            if (kindLeftAdapter != null && kindLeftAdapter.getItemCount() > 0) {
                kindRightList.post(() -> kindLeftAdapter.focusItem(kindLeftAdapter.currentPosition));
            }
        }
        // Cleared here so a button is only restored on the resume that directly follows its click.
        focusedButton = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
    }

    /**
     * Tears down in order: bus registration and pending loads go first, then the popup, listeners,
     * kind adapters and handler lose their links back to the fragment, so callbacks that still
     * arrive find a null fragment where they check for one.
     */
    @Override
    public void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        EventBus.getInstance().unregister(this);
        /* dao */
        vodLoader.cancelInitKind();
        vodLoader.cancelServerScan();
        // From here vodLoader is null, so onCreateView depends on onCreate having set it again.
        vodLoader = null;
        /* close menu popup */
        if (menuPopup != null) {
            // The popup and its item listener lose their fragment and owner links so they cannot
            // reach this fragment after it is gone.
            menuPopup.fragment = null;
            menuPopup.callback = null;
            if (menuPopup.itemListener != null) {
                menuPopup.itemListener.owner = null;
                menuPopup.itemListener = null;
            }
            menuPopup = null;
        }
        /* listener */
        if (buttonClickListener != null) {
            buttonClickListener.fragment = null;
            buttonClickListener = null;
        }
        if (keyListener != null) {
            keyListener.fragment = null;
            keyListener = null;
        }
        if (flingListener != null) {
            flingListener.release();
            flingListener = null;
        }
        // Each kind adapter is detached from its RecyclerView and listener before release, and the
        // field is nulled so a later onCreateView would build a fresh one.
        if (kindLeftAdapter != null) {
            kindLeftAdapter.recyclerView = null;
            kindLeftAdapter.itemListener = null;
            kindLeftAdapter.release();
            kindLeftAdapter = null;
        }
        if (kindRightAdapter != null) {
            kindRightAdapter.recyclerView = null;
            kindRightAdapter.itemListener = null;
            kindRightAdapter.release();
            kindRightAdapter = null;
        }
        if (messageHandler != null) {
            // Passing null removes every queued message and runnable on this handler, so a load
            // result already waiting is not delivered after destruction.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler.fragment = null;
            messageHandler = null;
        }
    }

    @Override
    public void execExStop() {
        super.execExStop();
        MLog.d(TAG, "execExStop");
    }

    /**
     * Builds the view tree once and reuses it: each view, adapter and listener is looked up or
     * created only while its field is still null, so a second call returns the same rootView with
     * its lists and data kept. Adapters are wired to the item listeners that onCreate made.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");
        final FragmentActivity context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cr_vod_main_fragment, container, false);
        }
        /* kind text root*/
        if (kindLeftRoot == null) {
            kindLeftRoot = rootView.findViewById(R.id.main_kind_l_root);
        }
        if (kindRightRoot == null) {
            kindRightRoot = rootView.findViewById(R.id.main_kind_r_root);
        }
        /* search and favorite view */
        if (searchButton == null) {
            searchButton = rootView.findViewById(R.id.search_btn_v);
            // The click and key listeners already exist here because onCreate builds them
            // before the view is created.
            searchButton.setOnClickListener(buttonClickListener);
            searchButton.setOnKeyListener(keyListener);
        }
        if (favHistoryButton == null) {
            favHistoryButton = rootView.findViewById(R.id.fav_history_btn_v);
            favHistoryButton.setOnClickListener(buttonClickListener);
            favHistoryButton.setOnKeyListener(keyListener);
        }
        /* content view */
        if (contentRoot == null) {
            contentRoot = rootView.findViewById(R.id.main_content_root);
        }
        if (contentKindText == null) {
            contentKindText = rootView.findViewById(R.id.main_content_kind_v);
        }
        if (contentPageText == null) {
            contentPageText = rootView.findViewById(R.id.main_content_page_v);
        }
        /* list view */
        if (kindLeftList == null) {
            kindLeftList = rootView.findViewById(R.id.main_kind_l_list);
            kindLeftList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }
        if (kindRightList == null) {
            kindRightList = rootView.findViewById(R.id.main_kind_r_list);
            kindRightList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }
        if (contentList == null) {
            contentList = rootView.findViewById(R.id.main_content_list);
            // Grid of 6 columns; the spacing decoration is given the same count of 6.
            contentList.setLayoutManager(new GridLayoutManager(context, 6));
            contentList.addItemDecoration(new GridSpacingDecoration(getContext(), 6));
        }
        /* item adapter */
        if (kindLeftAdapter == null) {
            kindLeftAdapter = new LeftKindAdapter(kindLeftList);
            kindLeftList.setAdapter(kindLeftAdapter);
            kindLeftAdapter.addRvItemListener(kindLeftListener);
        }
        if (kindRightAdapter == null) {
            kindRightAdapter = new RightKindAdapter(kindRightList);
            kindRightList.setAdapter(kindRightAdapter);
            kindRightAdapter.addRvItemListener(kindRightListener);
        }
        if (contentAdapter == null) {
            contentAdapter = new MovieAdapter2(contentList);
            contentList.setAdapter(contentAdapter);
            contentAdapter.addRvItemListener(contentListener);
            // Turned on here; the focus code turns it off both when focus leaves the grid and
            // before focus enters it.
            contentAdapter.setKeepSelection(true);
        }
        if (flingListener == null) {
            // Touch gestures on the grid: a tap opens the filter view, flings up and down start
            // page loads.
            flingListener = new FlingListener(this, contentList);
            contentList.addOnItemTouchListener(flingListener);
        }
        /* load vod data */
        if (kindLeftAdapter != null && kindRightAdapter != null) {//avoid multi load vod
            // A category load starts only when either kind list is still empty, so recreating the
            // view over filled adapters does not load again.
            if (kindLeftAdapter.getItemCount() <= 0 || kindRightAdapter.getItemCount() <= 0) {
                /* cancel the running category load before starting a new one */
                // The result comes back as message 28 on messageHandler, which starts the chain 28
                // → 29 → 32 → 30.
                vodLoader.scanMediaKinds(getContext(), messageHandler, true);
            }
        }
        return rootView;
    }

    /**
     * Creates the handler, item listeners, button listeners and loader before onCreateView runs,
     * because that method attaches these objects to the views and starts a load on vodLoader.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        messageHandler = new MessageHandler(this);
        kindLeftListener = new CategoryListListener(this);
        contentListener = new MovieListListener(this);
        kindRightListener = new KindListListener(this);
        buttonClickListener = new ButtonClickListener(this);
        keyListener = new FocusKeyListener(this);
        vodLoader = VodTaskManager.getInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    /**
     * Dispatcher for load results and internal requests, bound to the looper of the thread that
     * runs onCreate. Messages 28, 29 and 30 carry their list under the load_datas string key; 33
     * carries toast text and parameters, 46 the filter popup's lists. Each result case updates an
     * adapter and, for 28 and 29, starts the next step, so the category, kind and movie loads run
     * one after another.
     */
    public static class MessageHandler extends Handler {
        public VodMainFragment fragment;

        public MessageHandler(VodMainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // Null after execExDestroy; any message arriving later is dropped.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // Replaces the category list, selects its first row once the list has been laid
                // out, and asks for the kinds of the first category, which come back as 29.
                case 28:/*load vod datas finish*/
                    Bundle categoryBundle = msg.getData();
                    if (categoryBundle != null && fragment.kindLeftAdapter != null) {
                        List categoryList = categoryBundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                        LeftKindAdapter leftAdapter = fragment.kindLeftAdapter;
                        if (leftAdapter.datas != null) {
                            // The old list is emptied before the new one is set, so nothing else
                            // may keep it expecting its contents.
                            leftAdapter.datas.clear();
                            leftAdapter.datas = null;
                        }
                        leftAdapter.datas = categoryList;
                        // itemCount follows the list size: 5 categories give 5, a missing list
                        // gives 0, which also skips the kind load below.
                        leftAdapter.itemCount = categoryList == null ? 0 : categoryList.size();
                        leftAdapter.notifyDataSetChanged();
                        leftAdapter.recyclerView.post(() -> leftAdapter.selectItem(0));
                        if (fragment.kindLeftAdapter.getItemCount() > 0) {/* load kind right vod datas*/
                            List<VODKind> leftKinds = fragment.kindLeftAdapter.datas;
                            VODKind firstKind = null;
                            try {
                                // firstKind stays null if the list cannot be read, and
                                // loadKindList then receives null.
                                firstKind = leftKinds.get(0);
                            } catch (Exception ignored) {
                            }
                            fragment.vodLoader.loadKindList(fragment.getContext(), fragment.messageHandler, firstKind);
                        }
                    }
                    break;
                // Replaces the kind list, selects row 0, makes the first kind current and queues
                // 32 to load its movies.
                case 29:/*load kind datas finish*/
                    Bundle kindBundle = msg.getData();
                    if (kindBundle != null) {
                        RightKindAdapter rightAdapter = fragment.kindRightAdapter;
                        if (rightAdapter != null) {
                            List kindList = kindBundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                            if (rightAdapter.datas != null) {
                                rightAdapter.datas.clear();
                                rightAdapter.datas = null;
                            }
                            rightAdapter.datas = kindList;
                            rightAdapter.itemCount = kindList == null ? 0 : kindList.size();
                            rightAdapter.notifyDataSetChanged();
                            rightAdapter.recyclerView.post(new SelectPositionRunnable(rightAdapter, 0));
                        }
                        // With no kinds, currentKind keeps its old value and no movie load starts.
                        if (fragment.kindRightAdapter.getItemCount() > 0) {/* load recycler content vod */
                            fragment.currentKind = fragment.kindRightAdapter.getItem(0);
                            Utils.sendMsg(fragment.messageHandler, 32);
                        }
                    }
                    break;
                // Fills the grid starting at position 0, moves focus away from an empty grid, and
                // writes both header texts; afterwards lastKeyCode is reset so the grid's edge
                // keys can request another page.
                case 30:/*load movie datas finish*/
                    Bundle movieBundle = msg.getData();
                    if (movieBundle != null && fragment.contentAdapter != null) {
                        List movieList = movieBundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                        fragment.contentAdapter.setDatas(movieList, 0);
                        if (fragment.contentAdapter.getItemCount() <= 0) {
                            // Only when the grid was the active area: with nothing to focus there,
                            // focus moves to the kind list, and the post lets the focusability
                            // changes apply before restoreItemFocus runs.
                            if (fragment.contentRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
                                fragment.contentAdapter.setKeepSelection(false);
                                fragment.contentAdapter.clearItemFocus();
                                LanguageUtils.setViewFocus(fragment.contentRoot, false, false);
                                LanguageUtils.setViewFocus(fragment.contentList, false, false);
                                fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                LanguageUtils.setViewFocus(fragment.kindRightRoot, true, false);
                                LanguageUtils.setViewFocus(fragment.kindRightList, true, true);
                                fragment.kindRightList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                        fragment.kindRightAdapter.restoreItemFocus();
                                    }
                                });
                            }
                        }
                        String kindText = movieBundle.getString(fragment.getString(R.string.kind_info_key));
                        // For "Drama|2/9", indexOf gives 5 and tmpIndex 6, so "Drama|" gets the
                        // big size and "2/9" the small one; with no '|', indexOf gives -1,
                        // tmpIndex is 0, the big span is empty and the whole text is small.
                        int tmpIndex = kindText.indexOf("|") + 1;
                        SpannableString kindSpan = new SpannableString(kindText);
                        kindSpan.setSpan(new AbsoluteSizeSpan((int) fragment.getResources().getDimension(R.dimen.cr_vod_main_kind_big_textsize)), 0, tmpIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        kindSpan.setSpan(new AbsoluteSizeSpan((int) fragment.getResources().getDimension(R.dimen.cr_vod_main_kind_small_textsize)), tmpIndex < 0 ? 0 : tmpIndex, kindSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        fragment.contentKindText.setText(kindSpan);
                        fragment.contentPageText.setText(movieBundle.getString(fragment.getString(R.string.page_info_key)));
                    }
                    ((MovieListListener) fragment.contentListener).lastKeyCode = -1;
                    break;
                // With a filter attached, its kind replaces currentKind and its filterParams
                // become the class id; otherwise the class id is empty. The movie load answers
                // with 30.
                case 32:/*load movie datas start*/
                    String classId;
                    if (fragment.hasFilter()) {
                        fragment.currentKind = fragment.filterPopup.filterKind;
                        classId = fragment.filterPopup.filterParams;
                    } else {
                        classId = "";
                    }
                    VodTaskManager.getInstance().startInitKindMovies(fragment.currentKind, fragment.getContext(), fragment.messageHandler, 3, classId);
                    break;
                // Shows a toast only when the bundle holds exactly four ints next to the text; a
                // missing array or any other length shows nothing.
                case 33:/*show info toast*/
                    Bundle infoBundle = msg.getData();
                    if (infoBundle != null) {
                        String info = infoBundle.getString(fragment.getString(R.string.info_key));
                        int[] toastParams = infoBundle.getIntArray(fragment.getString(R.string.toast_params_key));
                        int length = toastParams == null ? 0 : toastParams.length;
                        if (length == 4) {
                            LanguageUtils.showToast(fragment.getActivity(), info, toastParams[0], toastParams[1], toastParams[2], toastParams[3]);
                        }
                    }
                    break;
                // Fills the filter popup's category, area and language lists from position 0,
                // resets the year list from the popup's selected year and the current calendar
                // year, and, if the dialog is showing, recomputes its focus starting from the
                // category adapter. Without an attached popup the data is discarded.
                case 46:/*load filter datas finish*/
                    Bundle filterBundle = msg.getData();
                    if (filterBundle != null) {
                        ArrayList categories = filterBundle.getParcelableArrayList(fragment.getString(R.string.load_filter_category_datas));
                        ArrayList areas = filterBundle.getParcelableArrayList(fragment.getString(R.string.load_filter_area_datas));
                        ArrayList languages = filterBundle.getParcelableArrayList(fragment.getString(R.string.load_filter_language_datas));
                        if (fragment.filterPopup != null) {
                            fragment.filterPopup.categoryAdapter.setDatas(categories, 0);
                            fragment.filterPopup.areaAdapter.setDatas(areas, 0);
                            fragment.filterPopup.languageAdapter.setDatas(languages, 0);
                            FilterAdapter yearAdapter = fragment.filterPopup.yearAdapter;
                            yearAdapter.selected = fragment.filterPopup.selectedYear;
                            yearAdapter.currentYear = Calendar.getInstance().get(Calendar.YEAR);
                            yearAdapter.yearCount = 41;
                            yearAdapter.startIndex = 0;
                            yearAdapter.notifyDataSetChanged();
                            if (fragment.filterPopup.dialog.isShowing()) {
                                fragment.filterPopup.updateFocus(null, null, fragment.filterPopup.contentView, fragment.filterPopup.focusView, fragment.filterPopup.categoryAdapter, null);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Switches the hosting activity to the search or favourites/history fragment, chosen by the
     * clicked view's id; other ids do nothing.
     */
    public static class ButtonClickListener implements View.OnClickListener {
        public VodMainFragment fragment;

        public ButtonClickListener(VodMainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            MLog.d(TAG, "onClick " + v);
            if (fragment == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.search_btn_v:
                    // Remembered so that onResume puts focus back on this button after
                    // returning from the opened screen.
                    fragment.focusedButton = (Button) v;
                    BaseActivity top = (MainActivity) fragment.getActivity();
                    if (top != null) {
                        top.changeFragment(new SearchFragment());
                    }
                    break;
                case R.id.fav_history_btn_v:
                    fragment.focusedButton = (Button) v;
                    BaseActivity top1 = (MainActivity) fragment.getActivity();
                    if (top1 != null) {
                        top1.changeFragment(new FavHistoryFragment());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles D-pad keys on the two buttons. Only key-down events act, and every path returns
     * false, so the system's own key handling still runs after these focus moves.
     */
    public static class FocusKeyListener implements View.OnKeyListener {
        public VodMainFragment fragment;

        public FocusKeyListener(VodMainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (fragment == null) {
                return false;
            }
            if (KeyEvent.ACTION_UP == event.getAction()) {
                return false;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left from the search button goes to the kind list, only when it has kinds:
                    // the grid root is blocked and both buttons lose focus, then the post opens
                    // the kind root and restores its item focus.
                    if (v.getId() == R.id.search_btn_v) {
                        if (fragment.kindRightAdapter.getItemCount() > 0) {
                            LanguageUtils.setViewFocus(fragment.contentRoot, false, false);
                            LanguageUtils.setViewFocus(fragment.contentList, false, false);
                            fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            LanguageUtils.setViewFocus(fragment.searchButton, false, false);
                            LanguageUtils.setViewFocus(fragment.favHistoryButton, false, false);
                            LanguageUtils.setViewFocus(fragment.kindRightRoot, true, false);
                            LanguageUtils.setViewFocus(fragment.kindRightList, true, true);
                            fragment.kindRightList.post(() -> {
                                fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.kindRightAdapter.restoreItemFocus();
                            });
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from either button enters the grid at item 0, only when it holds
                    // movies.
                    if (fragment.contentAdapter.getItemCount() > 0) {
                        fragment.contentAdapter.setKeepSelection(false);
                        LanguageUtils.setViewFocus(fragment.searchButton, false, false);
                        LanguageUtils.setViewFocus(fragment.favHistoryButton, false, false);
                        LanguageUtils.setViewFocus(fragment.contentRoot, true, false);
                        fragment.contentList.post(() -> fragment.contentAdapter.focusItem(0));
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Turns grid edge keys into page loads. lastKeyCode blocks a second load in the same direction
     * until message 30, or a key in another direction that cancels the load, resets it to -1.
     */
    public static class MovieListListener implements ItemEventListener {
        public VodMainFragment fragment;
        public int lastKeyCode;

        public MovieListListener(VodMainFragment fragment) {
            this.fragment = fragment;
            lastKeyCode = -1;
        }

        /**
         * Records the selected grid item so onResume can focus it again.
         */
        @Override
        public void onItemSelected(View itemView, int position) {
            if (fragment == null) {
                return;
            }
            fragment.contentAdapter.selectedPosition = position;
        }

        /**
         * Edge keys in the grid: up on the first row goes to the buttons on page index 0 or else
         * starts a page load, down outside the first row starts a page load, and left on the first
         * column moves to the kind list. Up and down loads pass the first flag as true and false
         * respectively.
         */
        @Override
        public void onItemKey(View itemView, int itemPosition, KeyEvent keyEvent, int keyCode) {
            if (fragment == null) {
                return;
            }
            VodTaskManager dao = VodTaskManager.getInstance();
            // Any key other than the one that started the pending load, left and right included,
            // cancels the server and movie scans before it is handled.
            if (lastKeyCode != keyCode) {
                dao.cancelServerScan();
                dao.cancelMoviesScan();
                lastKeyCode = -1;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // With spanCount 6, positions 0 to 5 form the first row; a pending up load
                    // blocks a second one.
                    if (itemPosition < fragment.contentAdapter.spanCount && lastKeyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        // On page index 0 focus goes to the buttons and the grid drops its item
                        // focus instead of loading.
                        if (fragment.currentKind.getUiPageIndex() == 0) {
                            LanguageUtils.setViewFocus(fragment.favHistoryButton, true, false);
                            LanguageUtils.setViewFocus(fragment.searchButton, true, true);
                            fragment.contentAdapter.setKeepSelection(false);
                            fragment.contentAdapter.clearItemFocus();
                            LanguageUtils.setViewFocus(fragment.contentList, false, false);
                        } else {
                            if (fragment.currentKind != null) {
                                String classId = fragment.hasFilter() ? fragment.filterPopup.filterParams : "";
                                dao.startMoviesScan(fragment.currentKind, fragment.getContext(), true, false, fragment.messageHandler, 3, classId);
                                lastKeyCode = keyCode;
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // With spanCount 6 and 12 items, down on position 3 does nothing here while
                    // down on 8 starts a load; with only 4 items, 6 < 4 fails, so down on any item
                    // loads. A pending down load blocks a second one.
                    if (itemPosition < fragment.contentAdapter.spanCount && fragment.contentAdapter.spanCount < fragment.contentAdapter.getItemCount()) {
                        ;
                    } else if (lastKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        ;
                    } else {
                        if (fragment.currentKind != null) {
                            String classId = fragment.hasFilter() ? fragment.filterPopup.filterParams : "";
                            dao.startMoviesScan(fragment.currentKind, fragment.getContext(), false, false, fragment.messageHandler, 3, classId);
                            lastKeyCode = keyCode;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Position 6 with spanCount 6 leaves remainder 0, so the first item of each
                    // row hands focus to the kind list; the post opens the kind root before
                    // restoring its item focus.
                    if ((itemPosition % fragment.contentAdapter.spanCount) == 0) {
                        fragment.contentAdapter.setKeepSelection(false);
                        fragment.contentAdapter.clearItemFocus();
                        LanguageUtils.setViewFocus(fragment.contentRoot, false, false);
                        LanguageUtils.setViewFocus(fragment.contentList, false, false);
                        fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        LanguageUtils.setViewFocus(fragment.kindRightRoot, true, false);
                        LanguageUtils.setViewFocus(fragment.kindRightList, true, true);
                        fragment.kindRightList.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.kindRightAdapter.restoreItemFocus();
                            }
                        });
                    }
                    break;
            }
        }

        /**
         * Opens the detail screen for the clicked movie; a position outside the list leaves detail
         * null and nothing opens, as also happens when the host is not MainActivity.
         */
        @Override
        public void onItemClick(View itemView, int position) {
            if (fragment == null) {
                return;
            }
            List<VODMovie> movies = fragment.contentAdapter.datas;
            VODMovie detail = null;
            try {
                detail = movies.get(position);
            } catch (Exception ignored) {
            }
            if (detail != null) {
                FragmentActivity topActivity = fragment.getActivity();
                if (topActivity instanceof MainActivity) {
                    ((MainActivity) topActivity).changeFragment(VodDetailFragment.newInstance(fragment.getContext(), detail));
                }
            }
        }

        @Override
        public void release() {
            fragment = null;
        }
    }

    /**
     * Reacts to the kind list: selecting or clicking another kind makes it current and reloads the
     * grid, and right leaves the list for the grid or the buttons.
     */
    public static class KindListListener implements ItemEventListener {
        public VodMainFragment fragment;

        public KindListListener(VodMainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(View itemView, int position) {
            MLog.d(TAG, "CKind onItemSelected " + position);
            if (fragment == null) {
                return;
            }
            // Reselecting the current row changes nothing, so focus passing over the same item
            // triggers no reload.
            if (position == fragment.kindRightAdapter.currentPosition) {
                ;
            } else {
                // Cancels kind and server scans, stores the new position and kind, and drops any
                // filter before queueing 32, so the next movie load uses the plain new kind.
                VodTaskManager dao = VodTaskManager.getInstance();
                dao.cancelServerScan();
                dao.cancelInitKind();
                fragment.kindRightAdapter.currentPosition = position;
                fragment.currentKind = fragment.kindRightAdapter.getItem(position);
                fragment.dismissFilter();
                Utils.sendMsg(fragment.messageHandler, 32, 100L);
            }
        }

        @Override
        public void onItemClick(View itemView, int position) {
            if (fragment == null) {
                return;
            }
            // True when the kind root blocks descendants, which the focus code treats as focus
            // being elsewhere; item focus is then restored for the update and cleared again at the
            // end.
            boolean hasFocus = fragment.kindRightRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
            if (hasFocus) {
                fragment.kindRightAdapter.restoreItemFocus();
            }
            if (position == fragment.kindRightAdapter.currentPosition) {
                ;
            } else {
                VodTaskManager dao = VodTaskManager.getInstance();
                dao.cancelServerScan();
                dao.cancelInitKind();
                fragment.kindRightAdapter.currentPosition = position;
                fragment.currentKind = fragment.kindRightAdapter.getItem(position);
                fragment.dismissFilter();
                Utils.sendMsg(fragment.messageHandler, 32, 100L);
            }
            if (hasFocus) {
                fragment.kindRightAdapter.clearItemFocus();
            }
        }

        @Override
        public void onItemKey(View itemView, int itemPosition, KeyEvent keyEvent, int keyCode) {
            if (fragment == null) {
                return;
            }
            switch (keyCode) {
                // Right always leaves the kind list; the grid gets item 0 when it has movies,
                // otherwise the buttons get focus. The posts open the grid root's focusability
                // before focusing.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    fragment.kindRightAdapter.clearItemFocus();
                    LanguageUtils.setViewFocus(fragment.kindRightRoot, false, false);
                    LanguageUtils.setViewFocus(fragment.kindRightList, false, false);
                    fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    if (fragment.contentAdapter.getItemCount() > 0) {
                        fragment.contentAdapter.setKeepSelection(false);
                        LanguageUtils.setViewFocus(fragment.contentRoot, true, false);
                        fragment.contentList.post(() -> {
                            fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            fragment.contentAdapter.focusItem(0);
                        });
                    } else {
                        LanguageUtils.setViewFocus(fragment.contentRoot, true, false);
                        fragment.contentList.post(() -> {
                            fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            LanguageUtils.setViewFocus(fragment.searchButton, true, true);
                            LanguageUtils.setViewFocus(fragment.favHistoryButton, true, false);
                        });
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void release() {
            fragment = null;
        }
    }

    /**
     * Reacts to the category list: choosing another category loads its kinds, answered by message
     * 29, and right moves to the kind list when it has items. Clicks do nothing.
     */
    public static class CategoryListListener implements ItemEventListener {
        public VodMainFragment fragment;

        public CategoryListListener(VodMainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(View itemView, int position) {
            MLog.d(TAG, String.format("PKind onItemSelected %d", position));
            if (fragment == null) {
                return;
            }
            if (position == fragment.kindLeftAdapter.currentPosition) {
                ;
            } else {
                VodTaskManager dao = VodTaskManager.getInstance();
                dao.cancelServerScan();
                dao.cancelInitKind();
                fragment.kindLeftAdapter.currentPosition = position;
                Context context = fragment.getContext();
                MessageHandler msgHandler = fragment.messageHandler;
                List<VODKind> kinds = fragment.kindLeftAdapter.datas;
                VODKind kind = null;
                try {
                    kind = kinds.get(position);
                } catch (Exception ignored) {
                }
                // kind is null when the position is outside the list, and is passed on as such.
                dao.loadKindList(context, msgHandler, kind);
            }
        }

        @Override
        public void onItemKey(View itemView, int itemPosition, KeyEvent keyEvent, int keyCode) {
            if (fragment == null) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // With an empty kind list the right key does nothing here.
                    if (fragment.kindRightAdapter.getItemCount() > 0) {
                        fragment.kindLeftAdapter.clearItemFocus();
                        LanguageUtils.setViewFocus(fragment.kindLeftRoot, false, false);
                        LanguageUtils.setViewFocus(fragment.kindLeftList, false, false);
                        fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        LanguageUtils.setViewFocus(fragment.kindRightRoot, true, false);
                        fragment.contentList.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.kindRightAdapter.restoreItemFocus();
                            }
                        });
                    }
                default:
                    break;
            }
        }

        @Override
        public void onItemClick(View itemView, int position) {
        }

        @Override
        public void release() {
            fragment = null;
        }
    }

    /**
     * Gesture handling on the grid. Unlike the key path, flings have no lastKeyCode lock: each one
     * cancels running scans and starts a new load whenever a kind is current, up with the first
     * flag true and down with it false.
     */
    public static class FlingListener extends GestureListener {
        public VodMainFragment fragment;

        public FlingListener(VodMainFragment fragment, RecyclerView recyclerView) {
            super(recyclerView);
            this.fragment = fragment;
        }

        @Override
        public void onItemLongClick(View itemView) {
        }

        /**
         * Creates the FilterView once and reuses it on later taps, showing it centred over the
         * root view.
         */
        @Override
        public void onItemTap(View itemView) {
            if (fragment.menuPopup == null) {
                fragment.menuPopup = new FilterView(fragment);
            }
            fragment.menuPopup.popupWindow.showAtLocation(fragment.rootView, Gravity.CENTER, 0, 0);
        }

        @Override
        public void onFlingUp() {
            MLog.d(TAG, "onFlingUp");
            VodTaskManager dao = VodTaskManager.getInstance();
            dao.cancelServerScan();
            dao.cancelMoviesScan();
            if (fragment.currentKind != null) {
                String classId = fragment.hasFilter() ? fragment.filterPopup.filterParams : "";
                dao.startMoviesScan(fragment.currentKind, fragment.getContext(), true, false, fragment.messageHandler, 3, classId);
            }
        }

        @Override
        public void onFlingDown() {
            VodTaskManager dao = VodTaskManager.getInstance();
            dao.cancelServerScan();
            dao.cancelMoviesScan();
            if (fragment.currentKind != null) {
                String classId = fragment.hasFilter() ? fragment.filterPopup.filterParams : "";
                dao.startMoviesScan(fragment.currentKind, fragment.getContext(), false, false, fragment.messageHandler, 3, classId);
            }
        }

        @Override
        public void release() {
            super.release();
            fragment = null;
        }
    }

    /**
     * A filter counts as applied as long as a popup object is attached; dismissFilter ends that.
     */
    public boolean hasFilter() {
        return filterPopup != null;
    }

    /**
     * The popup uses the same handler as the fragment's loads; that handler's case 46 fills this
     * popup's lists.
     */
    @Override
    public Handler filterHandler() {
        return messageHandler;
    }

    /**
     * Dismisses any earlier popup first, so at most one is attached at a time.
     */
    @Override
    public void setFilterPopup(FilterPopup popup) {
        dismissFilter();
        filterPopup = popup;
    }

    /**
     * Closes the dialog and clears the popup's links to the fragment and its views before
     * detaching it, so the next movie load runs without a filter.
     */
    @Override
    public void dismissFilter() {
        if (filterPopup != null) {
            filterPopup.dialog.dismiss();
            filterPopup.fragment = null;
            filterPopup.dialog = null;
            filterPopup.focusView = null;
            filterPopup.contentView = null;
            filterPopup = null;
        }
    }
}
