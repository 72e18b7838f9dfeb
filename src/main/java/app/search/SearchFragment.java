/*
 * Runs a TV search screen where the user picks an input method (pinyin, zhuyin or the plain edit
 * box) and a key layout (full or T9), builds a query by pressing on-screen keys, and browses the
 * matching movies in a four-column grid. onCreate builds the listeners, the handler and the
 * searchKind query. onCreateView inflates the layout once, restores the saved modes, sets up both
 * grids, posts message 0x0020 for the first load and calls refreshKeys. Key presses go through
 * KeyItemListener to onKeyPressed, which updates inputBuffer and the edit box, renames searchKind
 * and posts another 0x0020. SearchHandler starts the load on VodTaskManager and handles the result
 * messages that refill the movie grid, the title and the page text. D-pad focus moves between the
 * input row, the key grid and the movie grid by switching descendant focusability and posting the
 * selection after layout; every nested helper returns early once its fragment reference has been
 * cleared.
 */
package app.search;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.coorchice.library.SuperTextView;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.crvod.newvod.MainActivity;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;

import app.ui.search.keyboard.MovieScrollTask;
import app.ui.search.keyboard.KeyAdapter;
import app.ui.search.keyboard.MovieResultAdapter;
import app.ui.base.LogFragment;
import app.vod.browse.VodTaskManager;
import app.event.EventBus;
import app.lang.LanguageUtils;
import app.listener.ItemEventListener;
import app.widget.GridSpacingDecoration;
import app.tv.vod.widget.KeyDecoration;
import app.tv.vod.widget.T9Popup;

import java.util.List;
import java.util.Locale;

public class SearchFragment extends LogFragment implements T9Popup.KeyHost {
    public static final String TAG = SearchFragment.class.getSimpleName();
    public View rootView;
    /**
     * Mode buttons whose shown state marks the current input method (pinyin or zhuyin) and key
     * layout (full or T9); refreshKeys keeps the pairs in step.
     */
    public SuperTextView pinyinButton, zhuyinButton, fullKeyButton, t9KeyButton;
    public LinearLayout inputRoot, keyRoot;
    public EditText inputEdit;
    public TextView pageInfoText, inputText;
    public RecyclerView keyRecycler, movieRecycler;
    public FrameLayout movieRootFrame, keyRootFrame;
    /**
     * Horizontal padding of the key grid, read once in onCreate; refreshKeys applies the full pair
     * for six columns and the T9 pair for three.
     */
    public int fullPaddingLeft, fullPaddingRight, t9PaddingLeft, t9PaddingRight;
    public KeyDownListener keyDownListener;
    public ItemEventListener movieItemListener;
    public ItemEventListener keyItemListener;
    public KeyDecoration keyDecoration;
    public AppAdapter preferences;
    /**
     * Values used by refreshKeys: 0 is pinyin, 1 is zhuyin, 2 hides the on-screen keys and leaves
     * typing to inputEdit.
     */
    public int inputMode; //输入法
    /**
     * 0 selects the full layout; any other value selects T9.
     */
    public int keyMode; //键盘模式
    /**
     * Full-layout key arrays are cached here, while the T9 arrays are reloaded from resources on
     * each refreshKeys call.
     */
    public String[] pinyinKeys, zhuyinKeys;
    public KeyAdapter keyAdapter;
    public MovieResultAdapter movieAdapter;
    public SearchHandler handler;
    public KeyClickListener keyClickListener;
    public String hotSearchTitle;
    /**
     * Holds the typed query that becomes searchKind's name; "del" and "empty" trim it together
     * with the edit box so the two stay the same length.
     */
    public StringBuilder inputBuffer;
    public T9Popup t9Popup;
    /**
     * Query object passed to every load; its name is either the typed text or the hot-search
     * title, and its pid and kid stay at -1.
     */
    public VODKind searchKind;
    /**
     * One layout manager shared with the key grid, so refreshKeys can switch between 6 and 3
     * columns without replacing it.
     */
    public GridLayoutManager keyLayoutManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyDecoration = new KeyDecoration(getContext());
        preferences = AppAdapter.getInstance();
        Resources resources = getResources();
        pinyinKeys = resources.getStringArray(R.array.pinyin_key_full);
        zhuyinKeys = resources.getStringArray(R.array.zhuyin_key_full);
        // Starts at six columns to match the full layout; refreshKeys sets the real count before
        // the keys are shown.
        keyLayoutManager = new GridLayoutManager(getActivity(), 6);
        keyClickListener = new KeyClickListener(this);
        keyDownListener = new KeyDownListener(this);
        fullPaddingLeft = (int) resources.getDimension(R.dimen.cr_vod_search_key_rv_paddingLeft_full);
        t9PaddingLeft = (int) resources.getDimension(R.dimen.cr_vod_search_key_rv_paddingLeft_t9);
        fullPaddingRight = (int) resources.getDimension(R.dimen.cr_vod_search_key_rv_paddingRight_full);
        t9PaddingRight = (int) resources.getDimension(R.dimen.cr_vod_search_key_rv_paddingRight_t9);
        keyItemListener = new KeyItemListener(this);
        movieItemListener = new MovieItemListener(this);
        inputBuffer = new StringBuilder();
        handler = new SearchHandler(this);
        // A fresh searchKind is named with the hot-search title so the first load, before any key
        // press, asks for popular titles.
        searchKind = new VODKind();
        hotSearchTitle = getString(R.string.hot_search);
        searchKind.setName(hotSearchTitle);
        searchKind.setPid(-1);
        searchKind.setKid(-1);
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restores the movie selection only when the movie grid currently owns focus (its frame
        // lets descendants take focus) and has items; posting runs it after the views are laid out
        // again.
        if (movieRootFrame.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS && (movieAdapter == null ? 0 : movieAdapter.getItemCount()) > 0) movieRootFrame.post(new Runnable() {
            @Override
            public void run() {
                movieAdapter.selectPosition(movieAdapter.selectedIndex);
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated once and reused on later calls, so adapters, listeners and the
        // typed query survive the fragment's view being recreated.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.vod_search_layout, container, false);
            keyRootFrame = rootView.findViewById(R.id.search_key_rv_root_v);
            keyRecycler = rootView.findViewById(R.id.search_key_rv);
            pinyinButton = rootView.findViewById(R.id.search_pinyin_v);
            zhuyinButton = rootView.findViewById(R.id.search_zhuyin_v);
            fullKeyButton = rootView.findViewById(R.id.search_fullkey_v);
            t9KeyButton = rootView.findViewById(R.id.search_t9key_v);
            keyRoot = rootView.findViewById(R.id.search_key_root_v);
            inputEdit = rootView.findViewById(R.id.search_input_v);
            inputRoot = rootView.findViewById(R.id.search_input_root_v);
            inputText = rootView.findViewById(R.id.search_input_text_v);
            pageInfoText = rootView.findViewById(R.id.search_movies_page_v);
            movieRootFrame = rootView.findViewById(R.id.search_movies_root_v);
            movieRecycler = rootView.findViewById(R.id.search_content_list);
            inputMode = preferences.getInt(getString(R.string.type_input_key));
            keyMode = preferences.getInt(getString(R.string.type_key_key));
            // no saved input method: zhuyin for Taiwan, pinyin otherwise
            if (inputMode == -1) {
                Locale locale = LanguageUtils.getLocale(getContext());
                String country = locale == null ? "unknown" : locale.getCountry();
                this.inputMode = country.equalsIgnoreCase("tw") ? 1 : 0;
                MLog.d(TAG, String.format("language = %s", country));
            }
            // With no saved layout, the full keyboard is used.
            if (keyMode == -1) keyMode = 0;
            initKeyList();//键盘
            initMovieList();
            // The first load goes out before the keyboard is set up; searchKind still carries the
            // hot-search title at this point.
            Utils.sendMsg(handler, 0x0020);//请求热门视频
            pinyinButton.setOnClickListener(keyClickListener);
            zhuyinButton.setOnClickListener(keyClickListener);
            fullKeyButton.setOnClickListener(keyClickListener);
            t9KeyButton.setOnClickListener(keyClickListener);
            // Only the two layout buttons get the key listener, so pressing down on them jumps
            // into the key grid.
            fullKeyButton.setOnKeyListener(keyDownListener);
            t9KeyButton.setOnKeyListener(keyDownListener);
            // true puts focus on the active input-method button on first display.
            refreshKeys(true);
        }
        return rootView;
    }


    private void initMovieList() {
        // Four columns; MovieItemListener reads the adapter's own columns value to detect grid
        // edges.
        movieRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        movieRecycler.addItemDecoration(new GridSpacingDecoration(getContext(), 4));
        movieRecycler.setAdapter(movieAdapter = new MovieResultAdapter(movieRecycler));
        movieAdapter.addRvItemListener(movieItemListener);
    }


    private void initKeyList() {
        keyRecycler.setLayoutManager(keyLayoutManager);
        keyRecycler.addItemDecoration(keyDecoration);
        keyRecycler.setAdapter(keyAdapter = new KeyAdapter(keyRecycler));
        keyAdapter.addRvItemListener(keyItemListener);
    }


    /**
     * Chooses the key array and column count from inputMode and keyMode, for example inputMode 1
     * with keyMode 1 gives the zhuyin T9 array in 3 columns with T9 padding, while keyMode 0 gives
     * the cached full array in 6 columns. A column count of 0 (inputMode 2) hides the keyboard and
     * gives focus to the edit box; any other value shows the grid with the chosen keys. The query
     * is cleared on every call.
     */
    public final void refreshKeys(boolean focusInput) {
        SuperTextView button = null;
        String[] keys = null;
        int spanCount = 0;
        switch (inputMode){
            case 0:
                button = pinyinButton;
                pinyinButton.setShowState(true);
                zhuyinButton.setShowState(false);
                if (keyMode != 0) {
                    keys = getResources().getStringArray(R.array.pinyin_key_t9);
                    fullKeyButton.setShowState(false);
                    t9KeyButton.setShowState(true);
                    spanCount = 3;
                } else {
                    keys = pinyinKeys;
                    fullKeyButton.setShowState(true);
                    t9KeyButton.setShowState(false);
                    spanCount = 6;
                }
                break;
            case 1:
                button = zhuyinButton;
                pinyinButton.setShowState(false);
                zhuyinButton.setShowState(true);
                if (keyMode != 0) {
                    keys = getResources().getStringArray(R.array.zhuyin_key_t9);
                    fullKeyButton.setShowState(false);
                    t9KeyButton.setShowState(true);
                    spanCount = 3;
                } else {
                    keys = zhuyinKeys;
                    fullKeyButton.setShowState(true);
                    t9KeyButton.setShowState(false);
                    spanCount = 6;
                }
                break;
            // Leaves spanCount at 0, which the branch below uses to hide the keyboard.
            case 2:
                // no on-screen keys, the edit box takes the input
                pinyinButton.setShowState(false);
                zhuyinButton.setShowState(false);
                break;
            // An unknown mode still shows a six-column grid, but keys stays null so the adapter
            // gets no items and button stays null.
            default:
                spanCount = 6;
                break;
        }
        // Clearing both the box and the buffer keeps text typed for one key set from mixing with
        // the next one.
        inputEdit.setText("");
        inputBuffer.setLength(0);
        if (spanCount == 0) {
            keyRoot.setVisibility(View.INVISIBLE);
            keyRootFrame.setVisibility(View.INVISIBLE);
            LanguageUtils.setViewFocus(inputEdit, true, true);
        } else {
            // When switching back from edit-box mode, inputEdit gives up focus so D-pad keys reach
            // the grid.
            if (inputEdit.isFocusable()) LanguageUtils.setViewFocus(inputEdit, false , false);
            // Six columns marks the full layout and three marks T9; the decoration, padding and
            // adapter all take this flag.
            boolean full_key_mode = spanCount == 6;
            keyDecoration.fullKey = full_key_mode;
            if (full_key_mode) keyRecycler.setPadding(fullPaddingLeft, 0, fullPaddingRight, 0);
            else keyRecycler.setPadding(t9PaddingLeft, 0, t9PaddingRight, 0);
            // The modes are saved here and not in the edit-box branch, so the next start restores
            // the last keyboard layout.
            preferences.saveInt(getString(R.string.type_input_key), inputMode);
            preferences.saveInt(getString(R.string.type_key_key), keyMode);
            keyRoot.setVisibility(View.VISIBLE);
            keyRootFrame.setVisibility(View.VISIBLE);
            keyLayoutManager.setSpanCount(spanCount);
            KeyAdapter adapter = keyAdapter;
            adapter.keys = keys;
            adapter.fullLayout = full_key_mode;
            // itemCount is set by hand from the array length, with 0 for a null array, before the
            // adapter is told to redraw.
            adapter.itemCount = keys != null ? keys.length : 0;
            adapter.notifyDataSetChanged();
            // Clicks on the mode buttons pass false so focus stays on the clicked button.
            if (focusInput) LanguageUtils.setViewFocus(button, true, true);
        }
    }


    /**
     * Routes key-grid events back to the fragment; the reference is cleared by release, after
     * which each callback returns at once.
     */
    public static class KeyItemListener implements ItemEventListener {
        public SearchFragment fragment;


        public KeyItemListener(SearchFragment fragment) {this.fragment = fragment;}


        @Override
        public void onItemClick(View v, int position) {
            if (fragment == null) return;
            KeyAdapter adapter = fragment.keyAdapter;
            String key;
            try {
                // A position outside the current key array falls back to an empty key string
                // instead of throwing.
                key = adapter.keys[position];
            } catch (Exception e) {
                e.printStackTrace();
                key = "";
                MLog.e("", "");
            }
            fragment.onKeyPressed(v, key, position);
        }


        @Override
        public void onItemSelected(View v, int position) {
            if (fragment == null) return;
            // Kept so the key grid can restore its highlight.
            fragment.keyAdapter.selectedPosition = position;
        }


        @Override
        public void onItemKey(View oldView, int oldPosition, KeyEvent event, int keyCode) {
            SearchFragment sf = fragment;
            if (sf == null) return;
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // A press of right on the last column or the last key leaves the key grid, for
                // example with 6 columns position 5 gives next 6, and 6 % 6 is 0.
                int next = oldPosition + 1;
                if (next % fragment.keyLayoutManager.getSpanCount() == 0 || next == fragment.keyAdapter.getItemCount()) {
                    // Focus moves to the movie grid only when it has results; otherwise right at
                    // the edge does nothing here.
                    if (fragment.movieAdapter.getItemCount() > 0) {
                        fragment.movieAdapter.setActive(true);
                        LanguageUtils.setViewFocus(fragment.keyRootFrame, false , false);
                        LanguageUtils.setViewFocus(fragment.keyRecycler, false, false);
                        // Blocking the key grid's descendants stops focus from falling back into
                        // it while the movie grid takes over.
                        fragment.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        LanguageUtils.setViewFocus(fragment.movieRootFrame, true , false);
                        // Enabling the movie frame and selecting the first movie is posted, so it
                        // runs after the focus changes above have been applied.
                        fragment.movieRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.movieRootFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.movieAdapter.selectPosition(0);
                            }
                        });
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && oldPosition < fragment.keyLayoutManager.getSpanCount()) {
                LanguageUtils.setViewFocus(sf.keyRootFrame, false, false);
                LanguageUtils.setViewFocus(fragment.keyRecycler, false, false);
                fragment.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                fragment.inputRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                LanguageUtils.setViewFocus(fragment.inputRoot, true , false);
                // keyRoot's descendants are enabled and focused in a posted step, after inputRoot
                // has taken focus.
                fragment.keyRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.keyRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        LanguageUtils.setViewFocus(fragment.keyRoot, true, true);
                    }
                });
            }
        }


        @Override
        public void release() {fragment = null;}
    }


    /**
     * Handles one key: "del" removes the last character and "empty" clears the query, both
     * returning early when it is already empty; a multi-character key opens the T9 popup; any
     * other key is appended. For example, with buffer "ab", "del" gives len 2, deletes range 1 to
     * 2 in the box and leaves "a". Every change ends by renaming searchKind and posting a new
     * load.
     */
    public void onKeyPressed(View view, String s, int position) {
        int length = s.length();
        if (s.equals("del")) {
            if (inputBuffer.length() == 0) return;
            int len = inputBuffer.length();
            inputEdit.getText().delete(len - 1, len);
            inputBuffer.setLength(len - 1);
        } else if (s.equals("empty")) {
            if (inputBuffer.length() == 0) return;
            inputBuffer.setLength(0);
            inputEdit.setText("");
        } else {
            // T9 keys carry several letters; their newlines are removed and each letter goes into
            // one popup slot, with the rest of the five slots cleared, so "abc" fills slots 0 to 2
            // and blanks 3 and 4.
            if (length > 1) {    //show t9 popup
                if (t9Popup == null) t9Popup = new T9Popup(this);
                T9Popup popup = t9Popup;
                if (!TextUtils.isEmpty(s)) {
                    String letters = s.replaceAll("\n", "");
                    int count = letters.length();
                    int i;
                    for (i = 0; i < count; i++) {
                        popup.keyViews[i].setText(String.valueOf(letters.charAt(i)));
                    }
                    for (; i < 5; i++) {
                        popup.keyViews[i].setText("");
                    }
                }
                popup.bgView.setBackgroundResource(R.drawable.bg_t9_default);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The popup is placed at the key's screen position minus the popup's own offsets,
                // with gravity 0.
                popup.popup.showAtLocation(view, 0, location[0] - popup.offsetX, location[1] - popup.offsetY);
                // Opening the popup changes no text, so no new load is posted.
                return;
            }
            // The buffer takes the full pinyin array's entry at this position, while the edit box
            // shows the pressed key's own text.
            inputBuffer.append(pinyinKeys[position]);
            inputEdit.getText().append(s);
        }
        // An empty query reverts to the hot-search title; the cached page total is reset so paging
        // starts over for the new query.
        searchKind.setName(inputBuffer.length() == 0 ? hotSearchTitle : inputBuffer.toString());
        searchKind.setCachePageTotalNum(0);
        // The load is sent with a 200 ms delay, not at once.
        Utils.sendMsg(handler, 0x0020, 200L);
    }



    @Override
    public void execExDestroy() {
        super.execExDestroy();
        EventBus.getInstance().unregister(this);
        VodTaskManager.getInstance().cancelServerScan();
        VodTaskManager.getInstance().cancelInitKind();
        if (t9Popup != null) {
            T9Popup popup = t9Popup;
            popup.popup.dismiss();
            if (popup.callback != null) {
                popup.callback.owner = null;
                popup.callback = null;
            }
            popup.host = null;
            popup.keyViews = null;
            popup.contentView = null;
            popup.popup = null;
            t9Popup = null;
        }
        if (handler != null) {
            handler.f = null;
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (keyClickListener != null) {
            keyClickListener.f = null;
            keyClickListener = null;
        }
        if (keyDownListener != null) {
            keyDownListener.f = null;
            keyDownListener = null;
        }
    }


    /**
     * Handles movie-grid clicks, selection and D-pad paging, and hands focus back to the key grid
     * at the left edge.
     */
    public static class MovieItemListener implements ItemEventListener{

        public SearchFragment fragment;
        /**
         * The last D-pad key that started a page scan, or -1; SearchHandler resets it when results
         * arrive, so each direction sends only one scan until a load finishes.
         */
        public int lastKey;


        public MovieItemListener(SearchFragment fragment) {
            lastKey = -1;
            this.fragment = fragment;
        }


        @Override
        public void onItemClick(View v, int position) {
            SearchFragment f = fragment;
            if (f == null) return;
            List<VODMovie> movies = f.movieAdapter.movies;
            VODMovie movie = null;
            try {
                // A position outside the list leaves movie null, and the click is ignored.
                movie = movies.get(position);
            } catch (Exception e) {
            }
            if (movie == null) return;
            FragmentActivity a = fragment.getActivity();
            // The detail screen opens only when the host activity is MainActivity.
            if (a instanceof MainActivity) {
                ((MainActivity) a).changeFragment(VodDetailFragment.newInstance(f.getContext(), movie));
            }
        }


        @Override
        public void onItemSelected(View v, int position) {
            if (fragment == null) return;
            fragment.movieAdapter.selectedIndex = position;
        }


        @Override
        public void onItemKey(View oldView, int oldPosition, KeyEvent event, int keyCode) {
            SearchFragment f = fragment;
            if (f == null) return;
            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up from the top row starts a scan with the third argument true, unless the
                    // previous scan was also an up.
                    if (oldPosition < f.movieAdapter.columns && lastKey != KeyEvent.KEYCODE_DPAD_UP) {
                        VodTaskManager.getInstance().startMoviesScan(f.searchKind, f.getContext(), true, false, f.handler, f.inputMode, f.inputEdit.getText().toString());
                        lastKey = keyCode;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    MovieResultAdapter a = f.movieAdapter;
                    // Down is left to normal grid movement when it starts on the top row and there
                    // is a row below it. For example, with 4 columns and 10 items, down from 2 is
                    // ignored while down from 6 starts a scan with the third argument false; a
                    // repeated down before results arrive is also ignored.
                    if ((oldPosition < a.columns && a.columns < a.getItemCount()) || lastKey == KeyEvent.KEYCODE_DPAD_DOWN) return;
                    VodTaskManager.getInstance().startMoviesScan(f.searchKind, f.getContext(), false, false, f.handler, f.inputMode, f.inputEdit.getText().toString());
                    lastKey = keyCode;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    MovieResultAdapter mia = f.movieAdapter;
                    // Left from the first column gives up the movie grid, tells its select
                    // listener it is inactive, moves focus to the key grid and then selects key 0
                    // in a posted step.
                    if (oldPosition % mia.columns == 0) {
                        mia.setActive(false);
                        MovieResultAdapter current = f.movieAdapter;
                        if (current.selectListener != null) current.selectListener.onActiveChanged(current, false);
                        LanguageUtils.setViewFocus(f.movieRootFrame, false , false);
                        LanguageUtils.setViewFocus(f.movieRecycler, false, false);
                        fragment.movieRootFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        LanguageUtils.setViewFocus(f.keyRootFrame, true , false);
                        LanguageUtils.setViewFocus(fragment.keyRecycler, true, true);
                        fragment.keyRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.keyAdapter.selectPosition(0);
                            }
                        });
                    }
                    break;
            }
        }


        @Override
        public void release() {
            if (fragment == null) return;
            fragment = null;
        }

    }


    /**
     * Runs load requests and applies their results on the main thread; it holds the fragment in f,
     * and execExDestroy clears f.
     */
    public static class SearchHandler extends Handler{

        public SearchFragment f;


        public SearchHandler(SearchFragment fragment) {
            this.f = fragment;
        }


        @Override
        public void handleMessage(Message msg) {
            SearchFragment fragment = f;
            if (fragment == null) return;
            switch (msg.what){
                case 0x0020://加载热门视频
                    // Running tasks are cancelled first, so an older query cannot overwrite
                    // results of the new one.
                    VodTaskManager.getInstance().cancelServerScan();
                    VodTaskManager.getInstance().cancelInitKind();
                    VodTaskManager.getInstance().startInitKindMovies(fragment.searchKind, fragment.getContext(), fragment.handler, fragment.inputMode, fragment.inputEdit.getText().toString());
                    break;
                case 30:
                    // Result message: the old list is cleared and replaced by the list from the
                    // bundle, the grid is refreshed and scrolled back to item 0, and the title and
                    // page text are updated.
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        MovieResultAdapter adapter = f.movieAdapter;
                        if (adapter != null) {
                            List<VODMovie> list = bundle.getParcelableArrayList(f.getString(R.string.load_datas));
                            List<VODMovie> movies = adapter.movies;
                            if (movies != null) {
                                movies.clear();
                                adapter.movies = null;
                            }
                            adapter.movies = list;
                            // itemCount is kept in step by hand, with 0 for a null list.
                            adapter.itemCount = list == null ? 0 : list.size();
                            adapter.notifyDataSetChanged();
                            adapter.recyclerView.post(new MovieScrollTask(adapter, 0));
                            String kindInfo = bundle.getString(f.getString(R.string.kind_info_key));
                            int left = kindInfo.indexOf("(");
                            // right is the end of the query inside the title and applies only when
                            // text was typed, for example name "ab" in a title "(ab)…" gives left
                            // 0 and right 3, coloring characters 1 to 2.
                            int right = fragment.inputBuffer.length() == 0 ? -1 : fragment.searchKind.getName().length() + 1;
                            // When the bracket or the end falls outside the title, the title is
                            // shown without a highlight.
                            if (left < 0 || right <= left || right >= kindInfo.length()) {
                                fragment.inputText.setText(kindInfo);
                            } else {
                                SpannableString spannableString = new SpannableString(kindInfo);
                                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1478fb")), left + 1, right, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                fragment.inputText.setText(spannableString);
                            }
                            fragment.pageInfoText.setText(bundle.getString(fragment.getString(R.string.page_info_key)));
                        }
                    }
                    ((MovieItemListener) fragment.movieItemListener).lastKey = -1;
                    break;
                case 33:
                    // Toast message: it is shown only when the parameter array has exactly four
                    // values.
                    Bundle bundle1 = msg.getData();
                    if (bundle1 == null) return;
                    String info = bundle1.getString(f.getString(R.string.info_key));
                    int[] params = bundle1.getIntArray(f.getString(R.string.toast_params_key));
                    if ((params == null ? 0 : params.length) == 4) LanguageUtils.showToast(f.getActivity(), info, params[0], params[1], params[2], params[3]);
                    break;
                case 41:
                    // Closes the T9 popup if one was created.
                    if (fragment.t9Popup != null)fragment.t9Popup.popup.dismiss();
                    break;
            }
        }
    }






    /**
     * Handles key events on the full and T9 buttons; it returns false in every path, so default
     * handling still runs after it.
     */
    public static class KeyDownListener implements View.OnKeyListener{
        public SearchFragment f;


        public KeyDownListener(SearchFragment fragment) {
            f = fragment;
        }


        @Override
        public boolean onKey(View oldView, int keyCode, KeyEvent event) {
            SearchFragment fragment = f;
            // Key-up events are ignored, so each press acts once, on key-down.
            if (fragment == null || event.getAction() == KeyEvent.ACTION_UP) return false;
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                int id = oldView.getId();
                // Down from either layout button blocks the input row's descendants and moves
                // focus into the key grid, then selects key 0 in a posted step.
                if (id == R.id.search_fullkey_v || id == R.id.search_t9key_v) {
                    LanguageUtils.setViewFocus(fragment.inputRoot, false , false);
                    LanguageUtils.setViewFocus(fragment.keyRoot, false , false);
                    fragment.inputRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    fragment.keyRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    LanguageUtils.setViewFocus(fragment.keyRootFrame, true , false);
                    LanguageUtils.setViewFocus(fragment.keyRecycler, true, true);
                    fragment.keyRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            fragment.keyAdapter.selectPosition(0);
                        }
                    });
                }
            }
            return false;
        }
    }


    /**
     * Switches input method or key layout on click; refreshKeys runs only when the value actually
     * changes and gets false so focus stays on the clicked button.
     */
    public static class KeyClickListener implements View.OnClickListener{

        public SearchFragment f;


        public KeyClickListener(SearchFragment fragment) {
            f = fragment;
        }


        @Override
        public void onClick(View v) {
            SearchFragment fragment = f;
            if (fragment == null) return;
            switch (v.getId()){
                case R.id.search_pinyin_v:
                    // Pressing the active mode again does nothing, so the typed query is kept.
                    if (fragment.inputMode != 0){
                        fragment.inputMode = 0;
                        fragment.refreshKeys(false);
                    }
                    break;
                case R.id.search_zhuyin_v:
                    if (fragment.inputMode != 1){
                        fragment.inputMode = 1;
                        fragment.refreshKeys(false);
                    }
                    break;
                case R.id.search_fullkey_v:
                    // keyMode 0 is the full layout; any other value means T9, which this case sets
                    // as 1.
                    if (fragment.keyMode != 0) {
                        fragment.keyMode = 0;
                        fragment.refreshKeys(false);
                    }
                    break;
                case R.id.search_t9key_v:
                    if (fragment.keyMode != 1){
                        fragment.keyMode = 1;
                        fragment.refreshKeys(false);
                    }
                    break;
            }

        }
    }
}
