/*
 * Shows favorites and viewing history as three focusable panes: a left list with two fixed kinds,
 * a right list whose one entry empties the selected kind, and a five-column movie grid. Pages are
 * requested through VodTaskManager.startKindPage with FavHistoryHandler as the reply target. The
 * handler's message-30 branch replaces the grid items, dismisses the progress dialog, rewrites the
 * kind and page captions and clears MovieListener's cached key. D-pad moves between panes by
 * blocking descendant focus on the pane being left, then unblocking the target and activating its
 * adapter in a posted runnable. Listeners and the handler reach the fragment through a public
 * field and return early once it is null.
 */
package app.vod.detail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;

import app.ui.base.LogFragment;
import app.listener.ItemEventListener;
import app.ui.search.keyboard.KindAdapter2;
import app.ui.search.keyboard.KindFocusTask;
import app.ui.search.keyboard.ListFocusTask;
import app.ui.search.keyboard.MovieAdapter;
import app.ui.search.keyboard.MovieFocusTask;
import app.ui.search.keyboard.StringAdapter;
import app.event.EventBus;
import app.lang.LanguageUtils;
import app.util.GestureListener;
import app.vod.browse.VodTaskManager;
import app.vod.core.detail.MovieDetailFragment;
import app.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class FavHistoryFragment extends LogFragment {

    public static final String TAG = FavHistoryFragment.class.getSimpleName();

    /**
     * Views and adapters live in fields and are only created while null, so a repeated
     * onCreateView reuses the same tree and adapters instead of rebuilding them.
     */
    public View rootView;
    public FrameLayout kindLeftRoot;
    public FrameLayout kindRightRoot;
    public FrameLayout contentRoot;
    public RecyclerView kindLeftList;
    public RecyclerView kindRightList;
    public RecyclerView contentList;
    public TextView kindText;
    public TextView pageText;

    /**
     * Left pane adapter: item 0 is the fav_jl kind and item 1 the history_jl kind. Its selected
     * kind is the one that page requests, dialog messages and the caption use.
     */
    public KindAdapter2 kindAdapter;
    public StringAdapter rightAdapter;
    /**
     * Its selectedIndex is set by key selection or a tap, and names the movie the delete dialog
     * removes.
     */
    public MovieAdapter movieAdapter;
    /**
     * kindListener serves the left list (KindListListener), rightListener the right list
     * (KindListener) and contentListener the grid (MovieListener). The handler casts
     * contentListener to MovieListener, so it must stay that type.
     */
    public ItemEventListener kindListener;
    public ItemEventListener contentListener;
    public ItemEventListener rightListener;

    /**
     * Only one progress dialog is referenced at a time: showProgress replaces it and the handler's
     * message-30 branch dismisses it.
     */
    public ProgressDialog progressDialog;
    /**
     * Passed as the reply target to startKindPage and updateFavorite.
     */
    public FavHistoryHandler handler;
    public TouchGestureListener touchListener;

    /**
     * Refetches the selected kind's page on every resume. kindAdapter must already exist, which
     * onCreateView ensures before onResume runs. This is the only startKindPage call here that
     * passes true as the last argument.
     */
    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");

        // 更新收藏历史
        VODKind selectedKind = kindAdapter.getSelectedKind();
        VodTaskManager taskManager = VodTaskManager.getInstance();
        taskManager.startKindPage(getContext(), handler, selectedKind, false, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
    }

    /**
     * Each adapter loses its RecyclerView and owner links before release(). The handler then drops
     * every queued message and posted runnable, so no page reply is handled after this point. Its
     * fragment link is cleared as a second guard, and the content and touch listeners are released
     * so their callbacks hit their null checks.
     */
    @Override
    public void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        EventBus.getInstance().unregister(this);

        if (null != kindAdapter) {
            kindAdapter.recyclerView = null;
            kindAdapter.owner = null;
            kindAdapter.release();
            kindAdapter = null;
        }
        if (null != touchListener) {
            touchListener.release();
            touchListener = null;
        }
        if (null != rightAdapter) {
            rightAdapter.recyclerView = null;
            rightAdapter.owner = null;
            rightAdapter.release();
            rightAdapter = null;
        }
        if (null != movieAdapter) {
            movieAdapter.recyclerView = null;
            movieAdapter.owner = null;
            movieAdapter.release();
            movieAdapter = null;
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler.fragment = null;
            handler = null;
        }
        if (null != contentListener) {
            contentListener.release();
            contentListener = null;
        }
    }

    @Override
    public void execExStop() {
        super.execExStop();
        MLog.d(TAG, "execExStop");
    }

    /**
     * Each block runs only while its field is null, so later calls return the cached root. Order
     * matters: the root is inflated first, and each list gets a layout manager before its adapter.
     * The listeners made in onCreate must exist before addRvItemListener registers them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");
        FragmentActivity activity = getActivity();
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.vod_fav_history_fragment, container, false);
        }
        if (null == kindLeftRoot) {
            kindLeftRoot = (FrameLayout) rootView.findViewById(R.id.fav_history_kind_l_root);
        }
        if (null == kindRightRoot) {
            kindRightRoot = (FrameLayout) rootView.findViewById(R.id.fav_history_kind_r_root);
        }
        if (null == contentRoot) {
            contentRoot = (FrameLayout) rootView.findViewById(R.id.fav_history_content_root);
        }
        if (null == kindText) {
            kindText = (TextView) rootView.findViewById(R.id.fav_history_content_kind_v);
        }
        if (null == pageText) {
            pageText = (TextView) rootView.findViewById(R.id.fav_history_content_page_v);
        }
        if (null == kindLeftList) {
            kindLeftList = (RecyclerView) rootView.findViewById(R.id.fav_history_kind_l_list);
            kindLeftList.setLayoutManager(new LinearLayoutManager(activity, LinearLayout.VERTICAL, false));
        }
        if (null == kindRightList) {
            kindRightList = (RecyclerView) rootView.findViewById(R.id.fav_history_kind_r_list);
            kindRightList.setLayoutManager(new LinearLayoutManager(activity, LinearLayout.VERTICAL, false));
        }
        if (null == contentList) {
            contentList = (RecyclerView) rootView.findViewById(R.id.fav_history_content_list);
            // MovieListener's row and column tests read movieAdapter.spanCount, not this value.
            GridLayoutManager manager = new GridLayoutManager(activity, 5);
            contentList.setLayoutManager(manager);
            contentList.addItemDecoration(new GridSpacingDecoration(getContext(), 5));
        }
        if (null == kindAdapter) {
            kindAdapter = new KindAdapter2(kindLeftList);
            kindLeftList.setAdapter(kindAdapter);
            kindAdapter.addRvItemListener(kindListener);

            // Two fixed kinds are built from string resources. Index 0 is then handed to the
            // posted KindFocusTask, which runs after this method returns.
            ArrayList<VODKind> kinds = new ArrayList<>();
            VODKind kind = new VODKind();
            kind.setName(getString(R.string.fav_jl));
            kinds.add(kind);
            kind = new VODKind();
            kind.setName(getString(R.string.history_jl));
            kinds.add(kind);
            // Clearing the old list in place also empties it for anything else that still holds
            // it. itemCount is a separate adapter field, so it is set together with items before
            // notifyDataSetChanged.
            if (null != kindAdapter.items) {
                kindAdapter.items.clear();
                kindAdapter.items = null;
            }
            kindAdapter.items = kinds;
            kindAdapter.itemCount = kinds.size();
            kindAdapter.notifyDataSetChanged();
            // 执行聚焦延时任务
            kindAdapter.recyclerView.post(new KindFocusTask(kindAdapter, 0));
        }
        if (null == rightAdapter) {
            rightAdapter = new StringAdapter(kindRightList);
            kindRightList.setAdapter(rightAdapter);
            rightAdapter.addRvItemListener(rightListener);

            // The right list starts with one entry, the empty_datas label. Clicking it asks to
            // empty the selected kind, and KindListListener lets focus move right only while this
            // list is non-empty.
            ArrayList<String> strings = new ArrayList<>();
            strings.add(getString(R.string.empty_datas));
            if (null != rightAdapter.items) {
                rightAdapter.items.clear();
                rightAdapter.items = null;
            }
            rightAdapter.items = strings;
            rightAdapter.itemCount = strings.size();
            rightAdapter.notifyDataSetChanged();
            // 执行聚焦延时任务
            rightAdapter.recyclerView.post(new ListFocusTask(rightAdapter, 0));
        }
        if (null == movieAdapter) {
            movieAdapter = new MovieAdapter(contentList);
            contentList.setAdapter(movieAdapter);
            movieAdapter.addRvItemListener(contentListener);
            movieAdapter.setActive(true);
        }
        // On the grid, a tap opens the delete dialog for that cell and a fling requests the
        // previous or next page.
        if (null == touchListener) {
            touchListener = new TouchGestureListener(this, contentList);
            contentList.addOnItemTouchListener(touchListener);
        }
        return rootView;
    }

    /**
     * The handler and listeners are created once per instance here, before onCreateView attaches
     * them to the lists; onCreateView may run more than once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");

        handler = new FavHistoryHandler(this);
        kindListener = new KindListListener(this);
        contentListener = new MovieListener(this);
        rightListener = new KindListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    /**
     * Asks to remove the movie at movieAdapter.selectedIndex from the selected kind. The message
     * includes the kind's name, so a kind must be selected. Both MovieListener.onItemLongClick and
     * a touch tap lead here.
     */
    public void showDeleteDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.del_movie_from_fav_history, kindAdapter.getSelectedKind().getName()))
                .setPositiveButton(R.string.del_movie, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VodTaskManager taskManager = VodTaskManager.getInstance();
                        VODMovie selectedMovie = null;
                        // selectedIndex comes from key selection or a touch tap. An out-of-range
                        // index leaves selectedMovie null and nothing is deleted (a null movie
                        // would empty the whole list).
                        int movieIndex = movieAdapter.selectedIndex;
                        try {
                            selectedMovie = movieAdapter.items.get(movieIndex);
                        } catch (Exception e) {}
                        // The progress dialog is shown only when a movie was found, so a delete
                        // that resolves to no movie leaves no dialog open.
                        if (selectedMovie != null) {
                            showProgress(getString(R.string.deling));
                            taskManager.updateFavorite(getContext(), kindAdapter.getSelectedKind(), selectedMovie, false, false, handler);
                        }
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    /**
     * Any dialog already referenced is dismissed first. The new one is not cancelable, so it stays
     * until the handler's message-30 branch dismisses it or another call replaces it.
     */
    public void showProgress(String message) {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(getActivity(), "", message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    /**
     * Right-list listener. Right moves focus into the grid, left moves it back to the kinds list,
     * and a click asks to empty the selected kind.
     */
    public static class KindListener implements ItemEventListener {

        public FavHistoryFragment fragment;

        public KindListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent event, int action) {
            if (null == fragment) return;

            switch (action) {
                // Moving right only happens when the grid has movies; otherwise the key is ignored
                // and focus stays on this list.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // 内容列表获得焦点
                    if (fragment.movieAdapter.getItemCount() > 0) {
                        fragment.movieAdapter.setActive(true);
                        fragment.rightAdapter.deactivate();
                        LanguageUtils.setViewFocus(fragment.kindRightRoot, false, false);
                        LanguageUtils.setViewFocus(fragment.kindRightList, false, false);
                        // Blocking the right root stops its items from taking focus while the grid
                        // is activated.
                        fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        LanguageUtils.setViewFocus(fragment.contentRoot, true, false);
                        // Posted so the unblock runs on a later turn of the main loop, after this
                        // key event returns; selectPosition(0) then puts the grid on its first
                        // cell.
                        fragment.contentList.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.movieAdapter.selectPosition(0);
                            }
                        });
                    }
                    break;
                // Unlike the right key, left has no condition and applies the same block-then-post
                // steps toward the left pane.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // pkind列表获得焦点
                    fragment.rightAdapter.deactivate();
                    LanguageUtils.setViewFocus(fragment.kindRightRoot, false, false);
                    LanguageUtils.setViewFocus(fragment.kindRightList, false, false);
                    fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    LanguageUtils.setViewFocus(fragment.kindLeftRoot, true, false);
                    fragment.kindLeftList.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            fragment.kindAdapter.activate();
                        }
                    });
                    break;
            }
        }

        @Override
        public void onItemLongClick(View v, int position) {

        }

        @Override
        public void onItemSelected(View v, int position) {

        }

        /**
         * EmptyConfirmClickListener does the emptying; CancelClickListener only closes the dialog.
         */
        @Override
        public void onItemClick(View v, int position) {
            if (null == fragment) return;

            // 单击清空收藏历史
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            AlertDialog dialog = builder.setTitle(fragment.getString(R.string.tips))
                    .setMessage(fragment.getString(R.string.empty_movie_from_fav_history, fragment.kindAdapter.getSelectedKind().getName()))
                    .setPositiveButton(R.string.empty_movie, new EmptyConfirmClickListener(fragment))
                    .setNegativeButton(R.string.cancel, new CancelClickListener(fragment))
                    .create();
            dialog.show();
        }

        /**
         * Only clears the fragment link; after this, each callback returns at its null check.
         */
        @Override
        public void release() {
            this.fragment = null;
        }
    }

    /**
     * Grid listener: edge key presses become page requests, and left on the first column moves
     * focus to the right list. A long press opens the delete dialog, selection updates
     * movieAdapter.selectedIndex, and a click opens the movie's detail screen.
     */
    public static class MovieListener implements ItemEventListener {
        public FavHistoryFragment fragment;
        /**
         * Key code of the page request in flight, or -1 for none. It stops repeated presses in the
         * same direction from issuing duplicate requests, and the handler resets it to -1 when a
         * page arrives.
         */
        public int cacheKeyCode;

        public MovieListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
            this.cacheKeyCode = -1;
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent event, int action) {
            if (null == fragment) return;

            MLog.d(TAG, String.format("Movie onItemKey cacheKeyCode=%d", cacheKeyCode));
            VodTaskManager taskManager = VodTaskManager.getInstance();
            // 按键改变时，取消之前的请求
            if (cacheKeyCode != action) {
                // Any action other than the cached one cancels the pending page request. Example:
                // up is cached and down arrives, so the up load is cancelled, the marker resets,
                // and down may then start its own request.
                taskManager.cancelKindPage();
                cacheKeyCode = -1;
            }
            switch (action) {
                // Up only pages from the first row. Example with spanCount 5: position 3 requests
                // the previous page and caches up. Another up before the reply does nothing, and
                // once the handler resets the marker, up requests again.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (position < fragment.movieAdapter.spanCount) {
                        // 第一行处理
                        if (cacheKeyCode != KeyEvent.KEYCODE_DPAD_UP) {
                            // 到头，加载上一条
                            taskManager.startKindPage(fragment.getContext(), fragment.handler, fragment.kindAdapter.getSelectedKind(), true, false);
                            cacheKeyCode = action;
                        }
                    }
                    break;
                // Down requests the next page unless the cell is in the first row and items exist
                // past that row. Example with spanCount 5 and 12 items: position 2 moves normally
                // and position 7 requests. With 3 items, position 2 also requests, since 5 < 3 is
                // false.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    int colIndex = fragment.movieAdapter.spanCount;
                    if (position < colIndex && colIndex < fragment.movieAdapter.getItemCount()) {
                        // 不是唯一屏幕行,正常滑动
                        break;
                    }
                    if (cacheKeyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                        // 到尾，加载下一条
                        taskManager.startKindPage(fragment.getContext(), fragment.handler, fragment.kindAdapter.getSelectedKind(), false, false);
                        cacheKeyCode = action;
                    }
                    break;
                // Left leaves the grid only from the first column. Example with spanCount 5:
                // positions 0, 5 and 10 move focus to the right list, while position 6 moves
                // within the grid. The focus listener is told the grid lost focus before the grid
                // root is blocked.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // 首列处理，焦点移到右侧kind列表
                    if (position % fragment.movieAdapter.spanCount == 0) {
                        fragment.movieAdapter.setActive(false);
                        MovieAdapter.FocusListener focusListener = fragment.movieAdapter.focusListener;
                        if (null != focusListener) {
                            focusListener.onFocusChanged(fragment.movieAdapter, false);
                        }
                        LanguageUtils.setViewFocus(fragment.contentRoot, false, false);
                        LanguageUtils.setViewFocus(fragment.contentList, false, false);
                        fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        LanguageUtils.setViewFocus(fragment.kindRightRoot, true, false);
                        LanguageUtils.setViewFocus(fragment.kindRightList, true, true);
                        fragment.kindRightList.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.rightAdapter.activate();
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public void onItemLongClick(View v, int position) {
            if (null == fragment) return;

            fragment.showDeleteDialog();
        }

        /**
         * Keeps selectedIndex in step with key selection so the delete dialog targets the
         * highlighted cell; the log line runs even after release.
         */
        @Override
        public void onItemSelected(View v, int position) {
            MLog.d(TAG, String.format("movie onItemSelected %d", position));
            if (null == fragment) return;

            fragment.movieAdapter.selectedIndex = position;
        }

        /**
         * Opens the detail screen only when the position maps to a movie and the host is
         * MainActivity. An out-of-range position is caught and leads to nothing.
         */
        @Override
        public void onItemClick(View v, int position) {
            if (null == fragment) return;

            VODMovie selectedMovie = null;
            try {
                selectedMovie = fragment.movieAdapter.items.get(position);
            } catch (Exception e) {}
            if (null != selectedMovie) {
                FragmentActivity activity = fragment.getActivity();
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    MovieDetailFragment detailFragment = MovieDetailFragment.newInstance(fragment.getContext(), selectedMovie);
                    mainActivity.changeFragment(detailFragment);
                }
            }
        }

        @Override
        public void release() {
            this.fragment = null;
        }
    }

    /**
     * Left kinds list listener. Right moves focus to the right list; selecting or clicking a
     * different kind resets that kind's paging and loads its page.
     */
    public static class KindListListener implements ItemEventListener {
        public FavHistoryFragment fragment;

        public KindListListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent event, int action) {
            if (null == fragment) return;
            switch (action) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // 空列表，无效
                    if (fragment.rightAdapter.getItemCount() <= 0) return;
                    fragment.kindAdapter.deactivate();
                    LanguageUtils.setViewFocus(fragment.kindLeftRoot, false, false);
                    LanguageUtils.setViewFocus(fragment.kindLeftList, false, false);
                    fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    LanguageUtils.setViewFocus(fragment.kindRightRoot, true, false);
                    // Posting through contentList still runs on the main thread; the runnable only
                    // changes the right pane.
                    fragment.contentList.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            fragment.rightAdapter.activate();
                        }
                    });
                    break;
            }
        }

        @Override
        public void onItemLongClick(View v, int position) {

        }

        /**
         * Reloads only when the position changes: the kind's page index is set to -1 and its total
         * to 0 before startKindPage. Example: moving from item 0 to item 1 resets the history_jl
         * kind and requests its page; selecting 1 again does nothing.
         */
        @Override
        public void onItemSelected(View v, int position) {
            MLog.d(TAG, String.format("PKind onItemSelected %d", position));
            if (null == fragment) return;
            int selectedIndex = fragment.kindAdapter.selectedIndex;
            if (position != selectedIndex) {
                fragment.kindAdapter.selectedIndex = position;

                VODKind entryKind = fragment.kindAdapter.getSelectedKind();
                entryKind.setUiPageIndex(-1);
                entryKind.setUiPageTotalNum(0);
                VodTaskManager taskManager = VodTaskManager.getInstance();
                taskManager.startKindPage(fragment.getContext(), fragment.handler, entryKind, false, false);
            }
        }

        /**
         * When the left root is blocked, the adapter is activated around the index update and
         * deactivated again afterwards. The pane therefore ends in the same blocked state it
         * started in.
         */
        @Override
        public void onItemClick(View v, int position) {
            if (null == fragment) return;

            boolean kindBlocked = fragment.kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
            if (kindBlocked) {
                // 单击kind时，先允许恢复焦点
                fragment.kindAdapter.activate();
            }
            // 更新索引
            if (position != fragment.kindAdapter.selectedIndex) {
                fragment.kindAdapter.selectedIndex = position;

                VODKind entryKind = fragment.kindAdapter.getSelectedKind();
                entryKind.setUiPageIndex(-1);
                entryKind.setUiPageTotalNum(0);
                VodTaskManager taskManager = VodTaskManager.getInstance();
                taskManager.startKindPage(fragment.getContext(), fragment.handler, entryKind, false, false);
            }
            if (kindBlocked) {
                // 允许恢复焦点时，再禁止焦点
                fragment.kindAdapter.deactivate();
            }
        }

        @Override
        public void release() {
            this.fragment = null;
        }
    }

    /**
     * Handles page and toast replies on the looper of the thread that created it in onCreate. It
     * returns at once after destroy clears its fragment.
     */
    public static class FavHistoryHandler extends Handler {
        public FavHistoryFragment fragment;

        public FavHistoryHandler(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == fragment) return;
            switch (msg.what) {
                // Message code 33 shows a toast. The info text and an int array are read under
                // keys taken from string resources. The toast is skipped unless the array has
                // exactly four values, which go to showToast in order.
                case 33:
                    Bundle toastBundle = msg.getData();
                    if (null != toastBundle) {
                        String info = toastBundle.getString(fragment.getString(R.string.info_key));
                        int[] params = toastBundle.getIntArray(fragment.getString(R.string.toast_params_key));
                        int paramsLength = null == params ? 0 : params.length;
                        if (paramsLength == 4) {
                            LanguageUtils.showToast(fragment.getActivity(), info, params[0], params[1], params[2], params[3]);
                        }
                    }
                    break;
                // Message code 30 dismisses the progress dialog and always clears MovieListener's
                // cached key, even without a bundle, so the next key press can request again. The
                // grid and captions change only when a bundle arrived and the grid adapter still
                // exists.
                case 30:
                    if (null != fragment.progressDialog) {
                        fragment.progressDialog.dismiss();
                        fragment.progressDialog = null;
                    }
                    Bundle bundle = msg.getData();
                    if (null != bundle && null != fragment.movieAdapter) {
                        List<VODMovie> vodMovies = bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                        if (null != fragment.movieAdapter.items) {
                            fragment.movieAdapter.items.clear();
                            fragment.movieAdapter.items = null;
                        }
                        // A null list gives itemCount 0, so the empty-grid branch below runs.
                        fragment.movieAdapter.items = vodMovies;
                        fragment.movieAdapter.itemCount = null == vodMovies ? 0 : vodMovies.size();
                        fragment.movieAdapter.notifyDataSetChanged();
                        // 延时 内容获得焦点
                        fragment.movieAdapter.recyclerView.post(new MovieFocusTask(fragment.movieAdapter));

                        // 收藏历史为空时，默认lists有焦点
                        if (fragment.movieAdapter.getItemCount() <= 0) {
                            // Focus moves to the right list only when the right root is not
                            // already in FOCUS_AFTER_DESCENDANTS and the left root is blocked. It
                            // uses the same steps as MovieListener's left key; otherwise focus is
                            // left alone.
                            if (fragment.kindRightRoot.getDescendantFocusability() != ViewGroup.FOCUS_AFTER_DESCENDANTS) {
                                // 非默认状态下，操作右侧list，重置左侧list焦点
                                boolean kindLeftBlocked = fragment.kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
                                if (kindLeftBlocked) {
                                    // 将焦点切换到右侧kind
                                    fragment.movieAdapter.setActive(false);
                                    MovieAdapter.FocusListener focusListener = fragment.movieAdapter.focusListener;
                                    if (null != focusListener) {
                                        focusListener.onFocusChanged(fragment.movieAdapter, false);
                                    }
                                    LanguageUtils.setViewFocus(fragment.contentRoot, false, false);
                                    LanguageUtils.setViewFocus(fragment.contentList, false, false);
                                    fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                    LanguageUtils.setViewFocus(fragment.kindRightRoot, true, false);
                                    LanguageUtils.setViewFocus(fragment.kindRightList, true, true);
                                    fragment.kindRightList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                            fragment.rightAdapter.activate();
                                        }
                                    });
                                }
                            }
                        }

                        // The kind caption uses two sizes: the first kindLength + 1 characters are
                        // large and the rest small. Example: for a 4-character kind name, indices
                        // 0–4 get the big size and 5 to the end the small size. The text must
                        // therefore hold at least the name plus one character.
                        Resources resources = fragment.getResources();
                        String kindInfo = bundle.getString(fragment.getString(R.string.kind_info_key));
                        int kindLength = fragment.kindAdapter.getSelectedKind().getName().length();
                        String pageInfo = bundle.getString(resources.getString(R.string.page_info_key));
                        SpannableString kindSpan = new SpannableString(kindInfo);
                        kindSpan.setSpan(new AbsoluteSizeSpan((int) resources.getDimension(R.dimen.vod_main_kind_big_textsize)), 0, kindLength + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        kindSpan.setSpan(new AbsoluteSizeSpan((int) resources.getDimension(R.dimen.vod_main_kind_small_textsize)), kindLength + 1, kindSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        fragment.kindText.setText(kindSpan);
                        fragment.pageText.setText(pageInfo);
                    }
                    // 清理无效请求
                    ((MovieListener) (fragment.contentListener)).cacheKeyCode = -1;
                    break;
            }
        }
    }

    /**
     * Touch gestures on the grid. release() frees the base GestureListener and then clears the
     * fragment link; execExDestroy calls it.
     */
    public static class TouchGestureListener extends GestureListener {
        public FavHistoryFragment fragment;

        public TouchGestureListener(FavHistoryFragment fragment, RecyclerView recyclerView) {
            super(recyclerView);
            this.fragment = fragment;
        }

        @Override
        public void onItemLongClick(View v) {

        }

        /**
         * Stores the tapped cell's adapter position as the selection, then opens the delete dialog
         * rather than the detail screen.
         */
        @Override
        public void onItemTap(View v) {
            if (null == fragment) return;

            int selectedPosition = fragment.contentList.getChildAdapterPosition(v);
            fragment.movieAdapter.selectedIndex = selectedPosition;
            fragment.showDeleteDialog();
        }

        /**
         * Flings mirror the up and down keys. When at least one movie is shown, they cancel any
         * pending page request and pass true (up) or false (down) as the fourth argument. They
         * neither read nor set cacheKeyCode, so each fling issues a request.
         */
        @Override
        public void onFlingUp() {
            if (null == fragment) return;
            if (fragment.movieAdapter.getItemCount() > 0) {
                MLog.d(TAG, "onFlingUp");
                VodTaskManager taskManager = VodTaskManager.getInstance();
                // 取消可能存在的页面请求
                taskManager.cancelKindPage();
                // 通知上滑
                taskManager.startKindPage(fragment.getContext(), fragment.handler, fragment.kindAdapter.getSelectedKind(), true, false);
            }
        }

        @Override
        public void onFlingDown() {
            if (null == fragment) return;

            if (fragment.movieAdapter.getItemCount() > 0) {
                MLog.d(TAG, "onFlingDown");
                VodTaskManager taskManager = VodTaskManager.getInstance();
                // 取消可能存在的页面请求
                taskManager.cancelKindPage();
                // 通知下滑
                taskManager.startKindPage(fragment.getContext(), fragment.handler, fragment.kindAdapter.getSelectedKind(), false, false);
            }
        }

        @Override
        public void release() {
            super.release();
            this.fragment = null;
        }
    }
}
