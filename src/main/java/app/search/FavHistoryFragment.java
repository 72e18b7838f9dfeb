/*
 * Shows a favorites-and-history browser with three focus regions: a left list holding two fixed
 * kinds, a right list holding one entry that opens an empty-list dialog, and a six-column movie
 * grid. The nested listeners move D-pad focus between regions by blocking descendant focus on the
 * region being left and, in a posted runnable, unblocking and activating the region entered. Page
 * requests go to VodTaskManager.startKindPage with loadHandler, whose message 30 replaces the grid
 * items and title text and whose message 33 shows a toast. Listeners and the handler keep a
 * fragment reference that release and execExDestroy null, and each acting callback returns early
 * when it is null.
 */
package app.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.rendara.utils.MLog;
import com.models.crvod.newvod.MainActivity;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;

import app.ui.search.keyboard.MovieFocusTask;
import app.ui.search.keyboard.KindAdapter2;
import app.ui.search.keyboard.KindFocusTask;
import app.ui.search.keyboard.MovieAdapter;
import app.ui.search.keyboard.StringAdapter;
import app.ui.search.keyboard.ListFocusTask;
import app.ui.base.LogFragment;
import app.event.EventBus;
import app.lang.LanguageUtils;
import app.listener.ItemEventListener;
import app.vod.browse.VodTaskManager;
import app.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class FavHistoryFragment extends LogFragment {
    public static final String TAG = FavHistoryFragment.class.getSimpleName();
    /**
     * Created in onCreate and passed to every page request; execExDestroy empties its queue and
     * clears its fragment reference before dropping it.
     */
    public LoadHandler loadHandler;
    /**
     * The three listeners are built in onCreate, which runs before onCreateView, so they are
     * already set when onCreateView hands them to the adapters.
     */
    public ItemEventListener leftKindListener;
    public ItemEventListener rightKindListener;
    public ItemEventListener movieListener;
    /**
     * Its selected kind drives every page request, the empty dialog's message and the length of
     * the big-text prefix in the title.
     */
    public KindAdapter2 leftKindAdapter;      //收藏 历史
    public StringAdapter rightKindAdapter;
    public MovieAdapter movieAdapter;          //电影
    /**
     * Shared with EmptyConfirmListener, which opens it, and LoadHandler, which dismisses and nulls
     * it on message 30.
     */
    public ProgressDialog progressDialog;

    /**
     * View fields stay set after the first onCreateView, so later calls reuse them and return the
     * same view tree instead of inflating and searching again.
     */
    public View rootView;
    public FrameLayout kindLeftRoot;
    public FrameLayout kindRightRoot;
    public FrameLayout contentRoot;
    public TextView kindTitleView;         //标题
    public TextView pageInfoView;          //页码
    public RecyclerView kindLeftList;
    public RecyclerView kindRightList;
    public RecyclerView contentList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");
        FragmentActivity activity = getActivity();
        if (rootView == null)
            rootView = inflater.inflate(R.layout.cr_vod_fav_history_fragment, container, false);
        if (kindLeftRoot == null)
            kindLeftRoot = rootView.findViewById(R.id.fav_history_kind_l_root);
        if (kindRightRoot == null)
            kindRightRoot = rootView.findViewById(R.id.fav_history_kind_r_root);
        if (contentRoot == null)
            contentRoot = rootView.findViewById(R.id.fav_history_content_root);
        if (kindTitleView == null)
            kindTitleView = rootView.findViewById(R.id.fav_history_content_kind_v);
        if (pageInfoView == null)
            pageInfoView = rootView.findViewById(R.id.fav_history_content_page_v);
        if (kindLeftList == null) {
            kindLeftList = rootView.findViewById(R.id.fav_history_kind_l_list);
            kindLeftList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }
        if (kindRightList == null) {
            kindRightList = rootView.findViewById(R.id.fav_history_kind_r_list);
            kindRightList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }
        if (contentList == null) {
            contentList = rootView.findViewById(R.id.fav_history_content_list);
            // The grid and its spacing decoration are both given 6 columns, so a column change
            // must update both.
            contentList.setLayoutManager(new GridLayoutManager(activity, 6));
            contentList.addItemDecoration(new GridSpacingDecoration(getContext(), 6));
        }
        // Built once with two kinds whose names come from string resources, then focus is posted
        // to row 0.
        if (leftKindAdapter == null) {
            leftKindAdapter = new KindAdapter2(kindLeftList);
            kindLeftList.setAdapter(leftKindAdapter);
            leftKindAdapter.addRvItemListener(leftKindListener);
            final ArrayList<VODKind> list = new ArrayList<>();
            VODKind kind = null;
            kind = new VODKind();
            kind.setName(getString(R.string.fav_jl));
            list.add(kind);
            kind = new VODKind();
            kind.setName(getString(R.string.history_jl));
            list.add(kind);
            final KindAdapter2 kindAdapter = leftKindAdapter;
            // Any old list is cleared and dropped, and items and itemCount are both assigned
            // before notifyDataSetChanged so the refresh sees the new data.
            final List<VODKind> oldKinds = kindAdapter.items;
            if (oldKinds != null) {
                oldKinds.clear();
                kindAdapter.items = null;
            }
            kindAdapter.items = list;
            kindAdapter.itemCount = list.size();
            kindAdapter.notifyDataSetChanged();
            // Posted rather than run now, so the focus task runs on a later main-loop turn than
            // the data change above.
            kindAdapter.recyclerView.post(new KindFocusTask(kindAdapter, 0));
        }
        if (rightKindAdapter == null) {
            rightKindAdapter = new StringAdapter(kindRightList);
            kindRightList.setAdapter(rightKindAdapter);
            rightKindAdapter.addRvItemListener(rightKindListener);
            ArrayList<String> list = new ArrayList<>();
            // The right list holds a single entry whose click opens the empty-list dialog through
            // EmptyMovieListener.
            list.add(getString(R.string.empty_datas));
            final StringAdapter stringAdapter = rightKindAdapter;
            final List<String> oldItems = stringAdapter.items;
            if (oldItems != null) {
                oldItems.clear();
                stringAdapter.items = null;
            }
            stringAdapter.items = list;
            stringAdapter.itemCount = list.size();
            stringAdapter.notifyDataSetChanged();
            stringAdapter.recyclerView.post(new ListFocusTask(stringAdapter, 0));
        }
        if (movieAdapter == null) {
            movieAdapter = new MovieAdapter(contentList);
            contentList.setAdapter(movieAdapter);
            movieAdapter.addRvItemListener(movieListener);
            // The grid starts active; the listeners deactivate it when focus leaves it for the
            // right list.
            movieAdapter.setActive(true);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(LogFragment.TAG, "onActivityCreated");
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        this.loadHandler = new LoadHandler(this);
        leftKindListener = new KindListener(this);
        movieListener = new MovieListener(this);
        rightKindListener = new EmptyMovieListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
        // Runs on every resume, so returning to this screen requests the page for the selected
        // kind again; leftKindAdapter is set because onCreateView runs before onResume.
        VodTaskManager.getInstance().startKindPage(getContext(), loadHandler, leftKindAdapter.getSelectedKind(), false, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void execExStop() {
        super.execExStop();
        MLog.d(TAG, "execExStop");
    }

    @Override
    public void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        EventBus.getInstance().unregister(this);
        // Each adapter drops its RecyclerView and owner before release, and the field is nulled so
        // later code sees the adapter gone.
        if (this.leftKindAdapter != null) {
            this.leftKindAdapter.recyclerView = null;
            this.leftKindAdapter.owner = null;
            this.leftKindAdapter.release();
            this.leftKindAdapter = null;
        }
        if (this.rightKindAdapter != null) {
            this.rightKindAdapter.recyclerView = null;
            this.rightKindAdapter.owner = null;
            this.rightKindAdapter.release();
            this.rightKindAdapter = null;
        }
        if (loadHandler != null) {
            // removeCallbacksAndMessages(null) drops every pending message and posted runnable on
            // this handler; clearing fragment makes handleMessage return early if anything still
            // holding the handler sends to it later.
            loadHandler.removeCallbacksAndMessages(null);
            loadHandler.fragment = null;
            loadHandler = null;
        }
    }
    /**
     * 左侧分类
     */
    public static class KindListener implements ItemEventListener {
        /**
         * Set by the constructor and nulled by release; each callback that acts checks it first.
         */
        public FavHistoryFragment fragment;

        public KindListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View convertView, int position) { }

        /**
         * Reloads only when the row actually changes, so focus landing again on the selected row
         * starts no request. For example moving from row 0 to row 1 sets selectedIndex to 1,
         * resets that kind's page index to -1 and page total to 0, then starts a page request for
         * it.
         */
        @Override
        public void onItemSelected(View convertView, int position) {
            MLog.d(TAG, String.format("PKind onItemSelected %d", position));
            if (fragment == null)
                return;
            if (position != fragment.leftKindAdapter.selectedIndex) {
                fragment.leftKindAdapter.selectedIndex = position;
                final VODKind data = fragment.leftKindAdapter.getSelectedKind();
                data.setUiPageIndex(-1);
                data.setUiPageTotalNum(0);
                VodTaskManager.getInstance().startKindPage(fragment.getContext(), fragment.loadHandler, data, false,
                        false);
            }
        }

        @Override
        public void onItemKey(View convertView, int position, KeyEvent event, int keyCode) {
            if (fragment == null)
                return;
            // Right moves focus only when the right list has items: the left adapter is
            // deactivated and the left region blocked from focus before the right root is enabled.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (fragment.rightKindAdapter.getItemCount() > 0) {
                    fragment.leftKindAdapter.deactivate();
                    final FrameLayout root = fragment.kindLeftRoot;
                    LanguageUtils.setViewFocus(root, false, false);
                    LanguageUtils.setViewFocus(fragment.kindLeftList, false, false);
                    root.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    final FrameLayout rChildView = fragment.kindRightRoot;
                    LanguageUtils.setViewFocus(rChildView, true, false);
                    // Unblocking the right root and activating its adapter is posted, so it runs
                    // on a later main-loop turn than the blocking above.
                    fragment.contentList.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            fragment.rightKindAdapter.activate();
                        }
                    });
                }
            }
        }

        @Override
        public void release() {
            this.fragment = null;
        }
    }
    /**
     * 空电影列表
     */
    public static class EmptyMovieListener implements ItemEventListener {
        public EmptyMovieListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public void onItemSelected(View convertView, int position) {
        }
        /**
         * Builds a confirm dialog whose message includes the selected left kind's name; the
         * positive button empties through EmptyConfirmListener, the negative one only dismisses.
         */
        @Override
        public void onItemClick(View convertView, int position) {
            if (fragment == null)
                return;
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle(fragment.getString(R.string.tips));
            builder.setMessage(fragment.getString(R.string.empty_movie_from_fav_history,
                    fragment.leftKindAdapter.getSelectedKind().getName()));
            builder.setPositiveButton(R.string.empty_movie, new EmptyConfirmListener(fragment));
            builder.setNegativeButton(R.string.cancel, new CancelClickListener(fragment));
            builder.create().show();
        }
        @Override
        public void onItemKey(View convertView, int position, KeyEvent event, int keyCode) {
            if (fragment == null)
                return;
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right enters the grid only when it has movies; the posted step unblocks the grid
                // and selects its first cell, position 0.
                if (fragment.movieAdapter.getItemCount() > 0) {
                    final FrameLayout chlidRoot = fragment.kindRightRoot;
                    fragment.movieAdapter.setActive(true);
                    fragment.rightKindAdapter.deactivate();
                    LanguageUtils.setViewFocus(chlidRoot, false, false);
                    LanguageUtils.setViewFocus(fragment.kindRightList, false, false);
                    chlidRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    final FrameLayout root = fragment.contentRoot;
                    LanguageUtils.setViewFocus(root, true, false);
                    fragment.contentList.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            fragment.movieAdapter.selectPosition(0);
                        }
                    });
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                fragment.rightKindAdapter.deactivate();
                final FrameLayout chlidRoot = fragment.kindRightRoot;
                LanguageUtils.setViewFocus(chlidRoot, false, false);
                LanguageUtils.setViewFocus(fragment.kindRightList, false, false);
                chlidRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                final FrameLayout mainRoot = fragment.kindLeftRoot;
                LanguageUtils.setViewFocus(mainRoot, true, false);
                fragment.kindLeftList.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        fragment.leftKindAdapter.activate();
                    }
                });
            }
        }
        @Override
        public void release() {
            this.fragment = null;
        }
        public FavHistoryFragment fragment;
    }
    /**
     * 内容电影
     */
    public static class MovieListener implements ItemEventListener {
        /**
         * Key code that last started a page request from this listener, or -1 for none; while it
         * equals the pressed key, repeated edge presses start no new request, and LoadHandler
         * resets it to -1 on message 30.
         */
        public int cachedKeyCode;
        public MovieListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
            cachedKeyCode = -1;
        }

        @Override
        public void onItemClick(View convertView, int position) {
            if (fragment == null)
                return;
            final List<VODMovie> movies = fragment.movieAdapter.items;
            VODMovie m = null;
            // A null list or an out-of-range position leaves m null, so the click does nothing.
            try {
                m = movies.get(position);
            } catch (Exception ignored) {
                // no movie at this position
            }
            if (m != null) {
                final FragmentActivity main = fragment.getActivity();
                // The detail screen opens only when the host is MainActivity; any other host
                // ignores the click.
                if (main instanceof MainActivity) {
                    ((MainActivity) main).changeFragment(VodDetailFragment.newInstance(fragment.getContext(), m));
                }
            }
        }

        @Override
        public void onItemSelected(View convertView, int position) {
            MLog.d(TAG, String.format("movie onItemSelected %d", position));
            if (fragment == null)
                return;
            // Only records the index; selecting a movie never starts a load.
            fragment.movieAdapter.selectedIndex = position;
        }

        @Override
        public void onItemKey(View convertView, int position, KeyEvent event, int keyCode) {
            if (fragment == null)
                return;
            MLog.d(TAG, String.format("Movie onItemKey cacheKeyCode=%d", cachedKeyCode));
            final VodTaskManager pman = VodTaskManager.getInstance();
            // A key different from the cached one cancels the pending page request and clears the
            // cache; for example after UP at the top row caches UP, pressing RIGHT cancels that
            // request and resets the cache to -1.
            if (cachedKeyCode != keyCode) {
                pman.cancelKindPage();
                cachedKeyCode = -1;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:         //向左获得焦点
                    // Only the first column leaves the grid: with spanCount 6, positions 0, 6 and
                    // 12 qualify while 7 does not. Focus then goes back to the right list by the
                    // same block-then-post steps as the other listeners.
                    if (position % fragment.movieAdapter.spanCount == 0) {
                        fragment.movieAdapter.setActive(false);
                        if (fragment.movieAdapter.focusListener != null)
                            fragment.movieAdapter.focusListener.onFocusChanged(fragment.movieAdapter, false);
                        final FrameLayout childView = fragment.contentRoot;
                        LanguageUtils.setViewFocus(childView, false, false);
                        LanguageUtils.setViewFocus(fragment.contentList, false, false);
                        childView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        final FrameLayout parentView = fragment.kindRightRoot;
                        LanguageUtils.setViewFocus(parentView, true, false);
                        LanguageUtils.setViewFocus(fragment.kindRightList, true, true);
                        fragment.kindRightList.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.rightKindAdapter.activate();
                            }
                        });
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:         //向上获得焦点
                    // Top row only, positions below spanCount (0 to 5 with six columns); a
                    // repeated UP while the cache holds UP starts no second request.
                    if (position < fragment.movieAdapter.spanCount) {
                        if (cachedKeyCode != keyCode)
                            pman.startKindPage(fragment.getContext(), fragment.loadHandler, fragment.leftKindAdapter.getSelectedKind(),
                                    true, false);
                        cachedKeyCode = keyCode;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // DOWN from the top row starts no request when the grid has a second row.
                    // Otherwise a request starts: with spanCount 6 and 12 items, position 3 breaks
                    // here while position 8 starts one; with 4 items, position 2 starts one.
                    if (position < fragment.movieAdapter.spanCount
                            && fragment.movieAdapter.spanCount < fragment.movieAdapter.getItemCount()) {
                        break;
                    }
                    if (cachedKeyCode != keyCode)
                        pman.startKindPage(fragment.getContext(), fragment.loadHandler, fragment.leftKindAdapter.getSelectedKind(),
                                false, false);
                    cachedKeyCode = keyCode;
                    break;
            }
        }

        @Override
        public void release() {
            this.fragment = null;
        }

        public FavHistoryFragment fragment;
    }
    /**
     * 加载数据结果
     */
    public static class LoadHandler extends Handler {
        public LoadHandler(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment == null)
                return;
            switch (msg.what) {
                //数据加载
                case 30: {
                    // Message 30 closes any progress dialog before looking at the bundle, so the
                    // dialog opened for emptying goes away even when the bundle is null.
                    if (fragment.progressDialog != null) {
                        fragment.progressDialog.dismiss();
                        fragment.progressDialog = null;
                    }
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        final MovieAdapter adapter = fragment.movieAdapter;
                        if (adapter != null) {
                            // The movie list is read under a key taken from a string resource; a
                            // missing list gives itemCount 0 and an empty grid.
                            List<VODMovie> datas = bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                            final List<VODMovie> oldMovies = adapter.items;
                            // The previous list is cleared and dropped before the new one is
                            // assigned.
                            if (oldMovies != null) {
                                oldMovies.clear();
                                adapter.items = null;
                            }
                            adapter.items = datas;
                            adapter.itemCount = datas == null ? 0 : datas.size();
                            adapter.notifyDataSetChanged();
                            adapter.recyclerView.post(new MovieFocusTask(adapter));
                            // When the new page is empty and the right root is not accepting focus
                            // while the left root is blocked, which is the state the listeners
                            // leave when the grid holds focus, focus is moved back to the right
                            // list so it does not stay on an empty grid.
                            if (fragment.movieAdapter.getItemCount() <= 0) {
                                FrameLayout kindRChild = fragment.kindRightRoot;
                                FrameLayout kindLChild = fragment.kindLeftRoot;
                                if (kindRChild.getDescendantFocusability() != ViewGroup.FOCUS_AFTER_DESCENDANTS
                                        && kindLChild.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                                    fragment.movieAdapter.setActive(false);
                                    if (fragment.movieAdapter.focusListener != null)
                                        fragment.movieAdapter.focusListener.onFocusChanged(fragment.movieAdapter, false);
                                    final FrameLayout childView = fragment.contentRoot;
                                    LanguageUtils.setViewFocus(childView, false, false);
                                    LanguageUtils.setViewFocus(fragment.contentList, false, false);
                                    childView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                    final FrameLayout parentView = fragment.kindRightRoot;
                                    LanguageUtils.setViewFocus(parentView, true, false);
                                    LanguageUtils.setViewFocus(fragment.kindRightList, true, true);
                                    fragment.kindRightList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                            fragment.rightKindAdapter.activate();
                                        }
                                    });
                                }
                            }
                            Resources resources = fragment.getResources();
                            final String info =
                                    bundle.getString(fragment.getString(R.string.kind_info_key));
                            // The first len characters get the big text size and the rest the
                            // small one, where len is the kind name's length plus one; for a
                            // 2-character name len is 3, so characters 0 to 2 are big.
                            final int len = fragment.leftKindAdapter.getSelectedKind().getName().length() + 1;
                            SpannableString ss = new SpannableString(info);
                            ss.setSpan(new AbsoluteSizeSpan((int)resources.
                                            getDimension(R.dimen.cr_vod_main_kind_big_textsize)),
                                    0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            ss.setSpan(new AbsoluteSizeSpan((int)resources.
                                            getDimension(R.dimen.cr_vod_main_kind_small_textsize)),
                                    len, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            fragment.kindTitleView.setText(ss);
                            fragment.pageInfoView.setText(bundle.getString(fragment.getString(R.string.page_info_key)));
                        }
                    }
                    ((MovieListener)fragment.movieListener).cachedKeyCode = -1;
                    break;
                }
                //提示信息
                case 33: {
                    // Message 33 shows a toast only when the bundle carries exactly four ints,
                    // passed as the last four toast arguments; a null array or one of another
                    // length shows nothing.
                    final Bundle data = msg.getData();
                    if (null != data) {
                        final String key = fragment.getString(R.string.info_key);
                        final String info = data.getString(key);
                        final String toastParamsKey = fragment.getString(R.string.toast_params_key);
                        final int[] params = data.getIntArray(toastParamsKey);
                        if ((null == params ? 0 : params.length) == 4)
                            LanguageUtils.showToast(
                                    fragment.getActivity(), info, params[0], params[1], params[2], params[3]);
                    }
                    break;
                }
            }
        }
        /**
         * Set by the constructor and nulled by execExDestroy, after which handleMessage ignores
         * every message.
         */
        public FavHistoryFragment fragment;
    }
}
