/*
 * Runs a TV-style movie search screen: an on-screen keyboard (full or T9 layout, with pinyin or
 * zhuyin characters) builds a query, and matching movies appear in a four-column grid. Each key
 * press edits both the visible input field and inputBuffer, renames searchKind, and posts message
 * 32 to MessageHandler. That handler cancels running background tasks and asks VodTaskManager to
 * load again; results come back to the same handler as message 30 and refill the movie adapter.
 * onCreate must run before onCreateView, because the view setup uses the listeners, layout
 * manager, decoration and handler built there. Focus moves between the tab row, key grid and movie
 * grid by blocking descendant focus on the area being left and re-enabling it on the target in a
 * posted runnable.
 */
package app.vod.detail;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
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
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;

import app.ui.base.LogFragment;
import app.vod.browse.VodTaskManager;
import app.ui.search.keyboard.KeyAdapter;
import app.ui.search.keyboard.MovieResultAdapter;
import app.ui.search.keyboard.MovieScrollTask;
import app.event.EventBus;
import app.lang.LanguageUtils;
import app.listener.ItemEventListener;
import app.util.GestureListener;
import app.vod.core.detail.MovieDetailFragment;
import app.widget.GridSpacingDecoration;
import app.tv.vod.widget.KeyDecoration;
import app.tv.vod.widget.T9Popup;

import java.util.List;
import java.util.Locale;

/**
 * Implements T9Popup.KeyHost so a T9Popup can be built with this fragment as its host;
 * onKeyPressed is where every key-grid press ends up, through KeyListListener.
 */
public class VodSearchFragment extends LogFragment implements T9Popup.KeyHost {

    public static final String TAG = VodSearchFragment.class.getSimpleName();

    public View           rootView     = null;
    public RecyclerView   keyRecycler  = null;
    public RecyclerView   movieRecycler= null;
    public SuperTextView  pinyinTab    = null;
    public SuperTextView  zhuyinTab    = null;
    public SuperTextView  fullKeyTab   = null;
    public SuperTextView  t9KeyTab     = null;
    public FrameLayout    keyPanel     = null;
    public LinearLayout   keyRoot      = null;
    public EditText       inputField   = null;
    public TextView       inputText    = null;
    public LinearLayout   inputRoot    = null;
    public FrameLayout    moviesRoot   = null;
    public TextView       pageInfoText = null;

    public KeyAdapter             keyAdapter       = null;
    public KeyDecoration          keyDecoration    = null;
    public MovieResultAdapter     movieAdapter     = null;
    public GridLayoutManager      gridLayoutManager= null;
    public TabClickListener       clickListener    = null;
    public KeyDownListener        keyDownListener  = null;
    public MovieTouchListener     movieTouchListener=null;
    public ItemEventListener      keyListListener  = null;
    public ItemEventListener      movieListListener= null;
    public T9Popup                t9Popup          = null;

    /**
     * The kind object passed to every search and scan task; its name is the current query, or
     * defaultKindName when nothing is typed.
     */
    public VODKind searchKind= null;

    public MessageHandler messageHandler= null;
    /**
     * Holds, for each typed key, the entry at the same index of pinyinKeys, while inputField shows
     * the pressed label; both change by one character per press, which is how "del" can trim the
     * last character from each.
     */
    public StringBuilder  inputBuffer   = null;
    public AppAdapter     settings      = null;

    /**
     * Full-keyboard label arrays loaded once in onCreate; pinyinKeys is also the source for
     * inputBuffer in both input modes.
     */
    public String[]       pinyinKeys    = null;
    public String[]       zhuyinKeys    = null;

    /**
     * Read from settings in onCreateView, where -1 counts as no saved choice; updateKeyMode also
     * handles a value of 2, which hides the key panel.
     */
    public int inputMode; // 用户输入法模式：0-拼音，1-注音
    public int keyMode;   // 键盘格式：0-全键盘，1- T9

    public int paddingFullLeft = 0, paddingFullRight = 0;  // 全键盘下，键码部分的padding设置
    public int paddingT9Left   = 0, paddingT9Right   = 0;  // T9键盘下，键码部分的padding设置

    /**
     * Query name used whenever the buffer is empty, loaded from the hot_search string in onCreate.
     */
    public String defaultKindName   = null;

    // 接收后台任务的消息处理句柄
    public static class MessageHandler extends Handler {

        /**
         * Cleared by execExDestroy; from then on every message returns at the null check, so a
         * late task result does not reach released views.
         */
        public VodSearchFragment fragment;

        public MessageHandler(VodSearchFragment _fragment) {
            fragment = _fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment == null)
                return;

            switch (msg.what) {
                // Cancelling both task kinds first leaves only the newest search reporting back;
                // the query text is read from inputField when the message is handled, not when it
                // was sent.
                case 32: // 重新搜索
                    VodTaskManager.getInstance().cancelInitKind(); // 取消原有的搜索结果后台扫描任务
                    VodTaskManager.getInstance().cancelServerScan(); // 取消原有的搜索结果后台扫描任务
                    VodTaskManager.getInstance().startInitKindMovies(fragment.searchKind, fragment.getContext(),
                            fragment.messageHandler, fragment.inputMode, fragment.inputField.getText().toString());
                    break;
                case 30: { // 搜索结果加载完成
                        Bundle data = msg.getData();
                        if (data != null && fragment.movieAdapter != null) {
                            List<VODMovie> movies = data.getParcelableArrayList(fragment.getString(R.string.load_datas));
                            // 更新数据到界面
                            MovieResultAdapter adapter = fragment.movieAdapter;
                            // The previous list is emptied before the new one replaces it; a null
                            // list from the bundle gives an item count of zero.
                            List<VODMovie> oldMovies = adapter.movies;
                            if (oldMovies != null) {
                                oldMovies.clear();
                                adapter.movies = null;
                            }
                            adapter.movies = movies;
                            adapter.itemCount = movies == null ? 0 : movies.size();
                            adapter.notifyDataSetChanged();
                            // Posted with index 0 so the scroll task runs after the RecyclerView
                            // has applied the data change.
                            adapter.recyclerView.post(new MovieScrollTask(adapter, 0));
                            String info = data.getString(fragment.getString(R.string.kind_info_key));
                            // findIndex is the first "(" in info; findIndex2 is the query name
                            // length plus one, or -1 when nothing is typed. If info were "(abc) 3"
                            // with query "abc", findIndex is 0 and findIndex2 is 4, so characters
                            // 1 to 3, "abc", get the blue span.
                            int findIndex = info.indexOf("(");
                            int findIndex2= fragment.inputBuffer.length() == 0 ? -1 : fragment.searchKind.getName().length() + 1;
                            // Plain text is used when info has no "(", the buffer is empty, or the
                            // computed end would not lie after the "(" and inside info.
                            if (findIndex < 0 || findIndex2 <= findIndex || findIndex2 >= info.length()) {
                                fragment.inputText.setText(info);
                            } else {
                                SpannableString sps = new SpannableString(info);
                                sps.setSpan(new ForegroundColorSpan(Color.parseColor("#1478fb")), findIndex + 1, findIndex2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                fragment.inputText.setText(sps);
                            }

                            fragment.pageInfoText.setText(data.getString(fragment.getString(R.string.page_info_key)));
                        }
                        ((MovieListListener) fragment.movieListListener).lastKeyCode = -1;
                    }
                    break;
                case 41: { // 关闭T9弹窗
                        if (fragment.t9Popup != null) {
                            fragment.t9Popup.popup.dismiss();
                        }
                    }
                    break;
                case 33: { // 显示提示
                        Bundle data = msg.getData();
                        if (data != null) {
                            String info = data.getString(fragment.getString(R.string.info_key));
                            int[]  nums = data.getIntArray(fragment.getString(R.string.toast_params_key));
                            // The toast appears only when exactly four integers come with the
                            // text; they are passed to LanguageUtils.showToast in their stored
                            // order.
                            if ((nums == null ? 0 : nums.length) == 4) {
                                LanguageUtils.showToast(fragment.getActivity(), info, nums[0], nums[1], nums[2], nums[3]);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // 影片区可获焦点时，恢复之前选中的影片
    @Override
    public void onResume() {
        super.onResume();
        // FOCUS_AFTER_DESCENDANTS on moviesRoot means the movie grid was the active area, as set
        // by the right-key handoff in KeyListListener; the selection is restored in a posted
        // runnable so it runs after the view has been laid out again.
        int focusDes = moviesRoot.getDescendantFocusability();
        if (focusDes == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            int itemCount = movieAdapter == null ? 0 : movieAdapter.getItemCount();
            if (itemCount > 0) {
                moviesRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        movieAdapter.selectPosition(movieAdapter.selectedIndex);
                    }
                });
            }
        }
    }

    // 释放该Fragment持有的资源
    @Override
    public void execExDestroy() {
        super.execExDestroy();

        // Cancelling both task kinds stops background work that would otherwise keep posting
        // results to messageHandler.
        EventBus.getInstance().unregister(this);
        VodTaskManager.getInstance().cancelInitKind(); // 取消原有的搜索结果后台扫描任务
        VodTaskManager.getInstance().cancelServerScan(); // 取消原有的搜索结果后台扫描任务

        if (movieTouchListener != null) {
            movieTouchListener.release();
            movieTouchListener = null;
        }

        // The popup is dismissed before its views are dropped, and the callback's owner is cleared
        // so the callback no longer points back at this popup.
        if (t9Popup != null) {
            t9Popup.popup.dismiss();
            if (t9Popup.callback != null) {
                t9Popup.callback.owner = null;
                t9Popup.callback = null;
            }
            t9Popup.contentView = null;
            t9Popup.keyViews    = null;
            t9Popup.bgView      = null;
            t9Popup.popup       = null;
            t9Popup = null;
        }

        if (messageHandler != null) {
            messageHandler.fragment = null;
            // Passing null removes every pending message and runnable, including a delayed message
            // 32 queued by a recent key press.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }

        if (clickListener != null) {
            clickListener.fragment = null;
            clickListener = null;
        }

        if (keyDownListener != null) {
            keyDownListener.fragment = null;
            keyDownListener = null;
        }
    }

    // 点击键盘上的按键
    @Override
    public void onKeyPressed(View keyView, String key, int index) {
        int length = key.length();

        // "del" removes one character from field and buffer and "empty" clears both; on an empty
        // buffer each returns without starting a search. Example: buffer "ab" plus "del" leaves
        // "a", and searchKind is renamed "a".
        if (key.equals("del")) {
            if (inputBuffer.length() == 0) {
                return;
            }

            inputField.getText().delete(inputBuffer.length() - 1, inputBuffer.length());
            inputBuffer.setLength(inputBuffer.length() - 1);
        } else if (key.equals("empty")) {
            if (inputBuffer.length() == 0)
                return;

            inputBuffer.setLength(0);
            inputField.setText("");
        } else {
            // Keys longer than one character come from a T9 array and hold several characters;
            // they open the T9 popup and return without changing the query or starting a search.
            if (length > 1) {
                if (t9Popup == null) {
                    t9Popup = new T9Popup(this);
                }
                // 将T9按键上的字符逐个显示到弹窗中
                if (!TextUtils.isEmpty(key)) {
                    // Newlines are stripped so only the characters fill the popup's slots; slots
                    // after the last character, up to the fifth, are blanked so characters from a
                    // previously shown key do not remain.
                    String keyChars = key.replaceAll("\n", "");
                    int charCount = keyChars.length();
                    int i;
                    for (i = 0; i < charCount; i++) {
                        t9Popup.keyViews[i].setText(String.valueOf(keyChars.charAt(i)));
                    }
                    for (; i < 5; i++) {
                        t9Popup.keyViews[i].setText("");
                    }
                }
                t9Popup.bgView.setBackgroundResource(R.drawable.bg_t9_default);
                int[] location = new int[2];
                keyView.getLocationOnScreen(location);
                // With NO_GRAVITY the coordinates are absolute: the key's on-screen position
                // shifted back by the popup's own offsets.
                t9Popup.popup.showAtLocation(keyView, Gravity.NO_GRAVITY,
                        location[0] - t9Popup.offsetX, location[1] - t9Popup.offsetY);

                return;
            } else {
                // The buffer takes the pinyinKeys entry at the pressed index while the field shows
                // the pressed label itself, so both grow by one.
                inputBuffer.append(pinyinKeys[index]);
                inputField.getText().append(key);
            }
        }

        // Each edit that gets here renames the kind, falling back to defaultKindName when the
        // buffer is now empty, and resets its cached page total before posting message 32 with a
        // 200 ms delay.
        searchKind.setName(inputBuffer.length() == 0 ? defaultKindName : inputBuffer.toString());
        searchKind.setCachePageTotalNum(0);
        Utils.sendMsg(messageHandler, 32, 200L); // 延时200毫秒再启动
    }

    // 创建键盘切换按列表，并设定键盘风格
    public final void updateKeyMode(boolean changeFocus) {
        // Rebuilds tab highlights, key labels, span count, padding and decoration from inputMode
        // and keyMode; changeFocus moves focus to the active input-mode tab once the grid is
        // rebuilt.
        SuperTextView focusTab = null;
        boolean isShowKey  = true; // 是否显示键盘
        boolean isFullKey  = true; // 是否全键盘
        String[] keyPadArr = null; // 键码数据源

        // Modes 0 and 1 choose pinyin or zhuyin labels; within each, keyMode 0 takes the full
        // array loaded in onCreate and any other keyMode loads the T9 array from resources. Mode 2
        // leaves keyPadArr null and hides the keyboard.
        switch (inputMode) {
            case 0:
                pinyinTab.setShowState(true);
                zhuyinTab.setShowState(false);
                focusTab = pinyinTab;
                if (keyMode == 0) {
                    keyPadArr = pinyinKeys;
                    fullKeyTab.setShowState(true);
                    t9KeyTab.setShowState(false);
                } else {
                    keyPadArr = getResources().getStringArray(R.array.pinyin_key_t9);
                    fullKeyTab.setShowState(false);
                    t9KeyTab.setShowState(true);
                    isFullKey = false;
                }
                break;
            case 1:
                pinyinTab.setShowState(false);
                zhuyinTab.setShowState(true);
                focusTab = zhuyinTab;
                if (keyMode == 0) {
                    keyPadArr = zhuyinKeys;
                    fullKeyTab.setShowState(true);
                    t9KeyTab.setShowState(false);
                } else {
                    keyPadArr = getResources().getStringArray(R.array.zhuyin_key_t9);
                    fullKeyTab.setShowState(false);
                    t9KeyTab.setShowState(true);
                    isFullKey = false;
                }
                break;
            case 2:
                isShowKey = false;
                pinyinTab.setShowState(false);
                zhuyinTab.setShowState(false);
                break;
        }

        // Switching layouts discards what was typed, in field and buffer alike, so the two stay in
        // step; no new search is posted here.
        inputField.setText("");
        inputBuffer.setLength(0);

        if (!isShowKey) {
            keyRoot.setVisibility(View.INVISIBLE);
            keyPanel.setVisibility(View.INVISIBLE);

            // With no on-screen keyboard, the input field itself is made focusable and focused so
            // text can be entered directly.
            LanguageUtils.setViewFocus(inputField, true, true);
        } else {
            // While the keyboard is shown, the field is taken out of focus so D-pad focus stays on
            // the tabs and keys.
            if (inputField.isFocusable()) {
                LanguageUtils.setViewFocus(inputField, false, false);
            }

            // The decoration and recycler padding follow the layout, using the full or T9 paddings
            // read from dimensions in onCreate.
            keyDecoration.fullKey = isFullKey;

            if (isFullKey) {
                keyRecycler.setPadding(paddingFullLeft, 0, paddingFullRight, 0);
            } else {
                keyRecycler.setPadding(paddingT9Left, 0, paddingT9Right, 0);
            }

            // 保存键盘数据
            settings.saveInt(getString(R.string.type_input_key),  inputMode);
            settings.saveInt(getString(R.string.type_key_key),keyMode);

            // The two saveInt calls just above run only in this branch, so mode 2, which hides the
            // keyboard, is never written to settings.
            keyRoot.setVisibility(View.VISIBLE);
            keyPanel.setVisibility(View.VISIBLE);

            // 全键盘每行6个键，T9每行3个键
            gridLayoutManager.setSpanCount(isFullKey ? 6 : 3);
            // Span count, key array, layout flag and item count change together before
            // notifyDataSetChanged, so the grid redraws in its new shape: six columns for the full
            // layout, three for T9.
            keyAdapter.keys = keyPadArr;
            keyAdapter.fullLayout = isFullKey;
            keyAdapter.itemCount = keyPadArr == null ? 0 : keyPadArr.length;
            keyAdapter.notifyDataSetChanged();

            if (changeFocus) {
                LanguageUtils.setViewFocus(focusTab, true, true);
            }
        }
    }

    // 创建Fragment的View实例
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once; later calls return the same rootView.
        // settings, gridLayoutManager, keyDecoration, the listeners and messageHandler are all
        // built in onCreate and must exist before this runs.
        if (rootView == null) {
            // All views are looked up and wired inside this block, so they are bound once and
            // reused by later calls.
            rootView = inflater.inflate(R.layout.vod_search_layout, container, false);

            keyPanel = rootView.findViewById(R.id.search_key_rv_root_v);
            keyRecycler = rootView.findViewById(R.id.search_key_rv);
            pinyinTab = rootView.findViewById(R.id.search_pinyin_v);
            zhuyinTab = rootView.findViewById(R.id.search_zhuyin_v);
            fullKeyTab= rootView.findViewById(R.id.search_fullkey_v);
            t9KeyTab  = rootView.findViewById(R.id.search_t9key_v);
            keyRoot   = rootView.findViewById(R.id.search_key_root_v);
            inputField= rootView.findViewById(R.id.search_input_v);
            inputRoot = rootView.findViewById(R.id.search_input_root_v);
            inputText = rootView.findViewById(R.id.search_input_text_v);
            pageInfoText = rootView.findViewById(R.id.search_movies_page_v);
            moviesRoot= rootView.findViewById(R.id.search_movies_root_v);
            movieRecycler= rootView.findViewById(R.id.search_content_list);

            // The reference is kept so execExDestroy can release the listener and drop its
            // fragment reference.
            movieRecycler.addOnItemTouchListener(movieTouchListener = new MovieTouchListener(this, movieRecycler));

            inputMode = settings.getInt(getString(R.string.type_input_key)); // 用户最后选择的拼音键盘
            keyMode   = settings.getInt(getString(R.string.type_key_key)); // 用户最后选择的键盘布局

            // With no saved input mode, a locale country of "tw" in any case picks zhuyin (1);
            // anything else, including a missing locale, picks pinyin (0).
            if (inputMode == -1) {
                    Locale locale = LanguageUtils.getLocale(getContext());
                    String language = locale == null ? "unknown" : locale.getCountry();
                    inputMode = language.equalsIgnoreCase("tw") ? 1 : 0;
                    MLog.d(TAG, String.format("language = %s", language));
            }

            // With no saved layout, the full keyboard is used.
            if (keyMode == -1) {
                keyMode = 0;
            }

            // The key grid uses the six-column layout manager and decoration made in onCreate;
            // updateKeyMode later changes the span count to match the layout.
            keyRecycler.setLayoutManager(gridLayoutManager);
            keyRecycler.addItemDecoration(keyDecoration);
            keyRecycler.setAdapter(keyAdapter = new KeyAdapter(keyRecycler));
            keyAdapter.addRvItemListener(keyListListener);

            // The movie grid has a fixed four columns; MovieListListener relies on
            // movieAdapter.columns for its edge checks.
            movieRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            movieRecycler.addItemDecoration(new GridSpacingDecoration(getContext(), 4));
            movieRecycler.setAdapter(movieAdapter = new MovieResultAdapter(movieRecycler));
            movieAdapter.addRvItemListener(movieListListener);
            // Message 32 is sent while searchKind still has defaultKindName, so the first load
            // runs with the default query name.
            Utils.sendMsg(messageHandler, 32); // 启动数据初始化

            // 切换键盘点击事件监听
            pinyinTab.setOnClickListener(clickListener);
            zhuyinTab.setOnClickListener(clickListener);
            fullKeyTab.setOnClickListener(clickListener);
            t9KeyTab.setOnClickListener(clickListener);

            // 从Tab页下键，需要定位到指定按键上
            fullKeyTab.setOnKeyListener(keyDownListener);
            // Only the two layout tabs get the down-key handler, which moves focus into the key
            // grid.
            t9KeyTab.setOnKeyListener(keyDownListener);

            // 按键布局面板
            updateKeyMode(true);
        }

        return rootView;
    }

    // 初始化键盘数据与事件监听
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything built here is only wired to views in onCreateView, which expects these
        // objects to exist.
        keyDecoration = new KeyDecoration(getContext());
        settings = AppAdapter.getInstance();
        Resources res = getResources();
        pinyinKeys = res.getStringArray(R.array.pinyin_key_full);
        zhuyinKeys = res.getStringArray(R.array.zhuyin_key_full);
        gridLayoutManager = new GridLayoutManager(getActivity(), 6);
        clickListener = new TabClickListener(this);

        keyDownListener = new KeyDownListener(this);
        // getDimension returns pixels as a float; the cast drops the fraction.
        paddingFullLeft = (int) res.getDimension(R.dimen.vod_search_key_rv_paddingLeft_full);
        paddingT9Left = (int) res.getDimension(R.dimen.vod_search_key_rv_paddingLeft_t9);
        paddingFullRight = (int) res.getDimension(R.dimen.vod_search_key_rv_paddingRight_full);
        paddingT9Right = (int) res.getDimension(R.dimen.vod_search_key_rv_paddingRight_t9);

        keyListListener = new KeyListListener(this);
        movieListListener = new MovieListListener(this);
        inputBuffer = new StringBuilder();
        // The no-argument Handler constructor binds to the looper of the thread running onCreate,
        // so task results are handled on that thread.
        messageHandler = new MessageHandler(this);

        // 类别数据
        searchKind = new VODKind();
        defaultKindName = getString(R.string.hot_search);
        searchKind.setName(defaultKindName);
        searchKind.setPid(-1);
        searchKind.setKid(-1);
    }

    /**
     * Turns fling gestures on the movie grid into page scans, but only once the grid has results;
     * fling up passes true as the third argument and fling down passes false, as the D-pad up and
     * down paths in MovieListListener do.
     */
    public static class MovieTouchListener extends GestureListener {

        public VodSearchFragment fragment = null;

        public MovieTouchListener(VodSearchFragment _fragment, RecyclerView _listView) {
            super(_listView);
            fragment = _fragment;
        }

        @Override
        public void onFlingDown() {
            if (fragment.movieAdapter.getItemCount() > 0) {
                VodTaskManager.getInstance().startMoviesScan(fragment.searchKind, fragment.getContext(), false, false,
                        fragment.messageHandler, fragment.inputMode, fragment.inputField.getText().toString());
            }
        }

        @Override
        public void onFlingUp() {
            if (fragment.movieAdapter.getItemCount() > 0) {
                VodTaskManager.getInstance().startMoviesScan(fragment.searchKind, fragment.getContext(), true, false,
                        fragment.messageHandler, fragment.inputMode, fragment.inputField.getText().toString());
            }
        }

        @Override
        public void release() {
            super.release();
            fragment = null;
        }
    }

    // 键盘切换按钮的单击事件监听
    public static class TabClickListener implements View.OnClickListener {

        public VodSearchFragment fragment;

        public TabClickListener(VodSearchFragment _fragment) {
            fragment = _fragment;
        }

        @Override
        public void onClick(View tabView) {
            if (fragment == null)
                return;

            // isChanged stays true only when the tapped tab picks a mode other than the current
            // one, so tapping the already active tab does not call updateKeyMode and wipe the
            // typed text.
            boolean isChanged = true;

            switch (tabView.getId()) {
                case R.id.search_pinyin_v:
                    if (fragment.inputMode == 0) {
                        isChanged = false;
                    } else {
                        fragment.inputMode = 0;
                    }
                    break;
                case R.id.search_zhuyin_v:
                    if (fragment.inputMode == 1) {
                        isChanged = false;
                    } else {
                        fragment.inputMode = 1;
                    }
                    break;
                case R.id.search_fullkey_v:
                    if (fragment.keyMode == 0) {
                        isChanged = false;
                    } else {
                        fragment.keyMode = 0;
                    }
                    break;
                case R.id.search_t9key_v:
                    if (fragment.keyMode == 1) {
                        isChanged = false;
                    } else {
                        fragment.keyMode = 1;
                    }
                    break;
                default:
                    isChanged = false;
                    break;
            }

            // Passing false keeps focus on the tab that was tapped.
            if (isChanged)
                fragment.updateKeyMode(false);
        }
    }

    // 键盘按钮事件监听器
    public static class KeyDownListener implements View.OnKeyListener {

        public VodSearchFragment fragment = null;

        public KeyDownListener(VodSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (fragment == null)
                return false;

            // 处理在上键盘切换按钮按下键，定位到键盘界面
            if (event.getAction() != KeyEvent.ACTION_UP) {
                // Acts on key-down and repeats only. Down from the full or T9 tab blocks focus in
                // the input and tab rows, gives focus to the key grid, then in a posted runnable
                // re-enables the panel's children and selects the first key.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        int id = view.getId();
                        if (id == R.id.search_fullkey_v || id == R.id.search_t9key_v) {
                            LanguageUtils.setViewFocus(fragment.inputRoot, false, false);
                            LanguageUtils.setViewFocus(fragment.keyRoot, false, false);
                            fragment.inputRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            fragment.keyRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            LanguageUtils.setViewFocus(fragment.keyPanel, true, false);
                            LanguageUtils.setViewFocus(fragment.keyRecycler, true, true);
                            fragment.keyRecycler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.keyPanel.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    fragment.keyAdapter.selectPosition(0);
                                }
                            });
                        }
                        break;
                }
            }

            // Returning false lets the view's normal key handling run as well.
            return false;
        }
    }

    // 键盘按钮事件监听器
    public static class KeyListListener implements ItemEventListener {

        public VodSearchFragment fragment = null;

        public KeyListListener(VodSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (fragment == null)
                return;

            // The position is recorded before the lookup, so the adapter's selection follows the
            // click even if the lookup fails.
            fragment.keyAdapter.selectedPosition = position;
            String key = "";

            try {
                // A position outside the key array is caught, and key stays empty when passed on.
                key = fragment.keyAdapter.keys[position];
            }catch(Exception e){
                e.printStackTrace();
                MLog.e("","");
            }

            fragment.onKeyPressed(view, key, position);
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }

        @Override
        public void onItemSelected(View view, int position) {
            if (fragment == null)
                return;

            fragment.keyAdapter.selectedPosition = position;
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {
            if (fragment == null)
                return;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Hands focus to the movie grid from the rightmost column or from the last
                    // key, and only when results exist. Example: with six columns, position 11
                    // gives 12 % 6 == 0; with three columns, position 2 qualifies.
                    if ((position + 1) % fragment.gridLayoutManager.getSpanCount() == 0 || position + 1 == fragment.keyAdapter.getItemCount()) {
                        if (fragment.movieAdapter.getItemCount() > 0) {
                            fragment.movieAdapter.setActive(true);
                            LanguageUtils.setViewFocus(fragment.keyPanel, false, false);
                            LanguageUtils.setViewFocus(fragment.keyRecycler, false, false);
                            fragment.keyPanel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            LanguageUtils.setViewFocus(fragment.moviesRoot, true, false);
                            fragment.movieRecycler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.moviesRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    fragment.movieAdapter.selectPosition(0);
                                }
                            });
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Positions below the span count form the top row; up from there moves focus
                    // back to the input and tab rows.
                    if (position < fragment.gridLayoutManager.getSpanCount()) {
                        // 键盘获得焦点，进行焦点转移处理
                        LanguageUtils.setViewFocus(fragment.keyPanel, false, false);
                        LanguageUtils.setViewFocus(fragment.keyRecycler, false, false);
                        fragment.keyPanel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        fragment.inputRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        LanguageUtils.setViewFocus(fragment.inputRoot, true, false);
                        // Posting lets the current key event finish before the tab row's children
                        // can take focus.
                        fragment.keyRoot.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.keyRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                LanguageUtils.setViewFocus(fragment.keyRoot, true, true);
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public void release() {
            fragment = null;
        }
    }

    public static class MovieListListener implements ItemEventListener {

        public VodSearchFragment fragment = null;
        /**
         * Lets each direction start only one scan until a result arrives through message 30, which
         * resets it to -1.
         */
        public int lastKeyCode = -1; // 最后按下的按键键值

        public MovieListListener(VodSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (fragment == null)
                return;

            List<VODMovie> movies = fragment.movieAdapter.movies;
            VODMovie movie = null;
            try {
                // An empty list or out-of-range position leaves movie null, and the click does
                // nothing.
                movie = movies.get(position);
            } catch (Exception e) {
                // 无数据或越界时不处理
            }

            if (movie != null) {
                FragmentActivity activity = fragment.getActivity();

                // The detail screen is opened only when the host activity is a MainActivity.
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).changeFragment(MovieDetailFragment.newInstance(fragment.getContext(), movie));
                }
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }

        @Override
        public void onItemSelected(View view, int position) {
            if (fragment == null)
                return;

            fragment.movieAdapter.selectedIndex = position;
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {
            if (fragment == null)
                return;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up in the first row starts a scan with true, once until the next result
                    // resets lastKeyCode.
                    if (position < fragment.movieAdapter.columns && lastKeyCode != keyCode) {
                        VodTaskManager.getInstance().startMoviesScan(fragment.searchKind, fragment.getContext(), true, false,
                                fragment.messageHandler, fragment.inputMode, fragment.inputField.getText().toString());
                        lastKeyCode = keyCode;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down starts a scan with false from any row but the first, or when every
                    // result fits in one row. Example: four columns, position 5 qualifies;
                    // position 2 with ten items does not.
                    if ((position >= fragment.movieAdapter.columns || fragment.movieAdapter.columns >= fragment.movieAdapter.getItemCount()) && lastKeyCode != keyCode) {
                        VodTaskManager.getInstance().startMoviesScan(fragment.searchKind, fragment.getContext(), false, false,
                                fragment.messageHandler, fragment.inputMode, fragment.inputField.getText().toString());
                        lastKeyCode = keyCode;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left from the first column deactivates the movie grid, tells selectListener,
                    // and returns focus to the first key of the keyboard.
                    if (position % fragment.movieAdapter.columns == 0) {
                        fragment.movieAdapter.setActive(false);
                        if (fragment.movieAdapter.selectListener != null) {
                            fragment.movieAdapter.selectListener.onActiveChanged(fragment.movieAdapter, false);
                        }
                        LanguageUtils.setViewFocus(fragment.moviesRoot, false, false);
                        LanguageUtils.setViewFocus(fragment.movieRecycler, false, false);
                        fragment.moviesRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        LanguageUtils.setViewFocus(fragment.keyPanel, true, false);
                        LanguageUtils.setViewFocus(fragment.keyRecycler, true, true);
                        fragment.keyRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.keyPanel.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.keyAdapter.selectPosition(0);
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public void release() {
            // After release every callback returns at its null check.
            fragment = null;
        }
    }
}
