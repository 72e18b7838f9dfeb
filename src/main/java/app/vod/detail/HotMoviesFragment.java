/*
 * Shows a seven-column grid of movies for one VODKind, loading pages through the shared
 * VodTaskManager and receiving results on a Handler. onCreate must build the handler and item
 * listener before onCreateView, which wires them into the adapter and starts the first load only
 * when the adapter is empty. D-pad UP or DOWN at the grid's top or bottom edge asks the loader for
 * another page, and message 30 replaces the adapter data and page label. Both nested helpers reach
 * the fragment through a host field that execExDestroy clears, after which their callbacks return
 * early.
 */
package app.vod.detail;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;

import app.data.vod.VodCache;
import app.ui.base.LogFragment;
import app.listener.ItemEventListener;
import app.ui.search.keyboard.MovieAdapter2;
import app.event.EventBus;
import app.lang.LanguageUtils;
import app.vod.browse.VodTaskManager;
import app.vod.core.detail.MovieDetailFragment;
import app.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot movies,Recommend movies
 * 最热电影，推荐电影
 */
public class HotMoviesFragment extends LogFragment {
    private static final String TAG = HotMoviesFragment.class.getSimpleName();

    private MovieAdapter2 adapter;
    /**
     * May be null when the no-argument constructor is used; key-driven loads then never start.
     */
    private VODKind vodKind;
    private ItemEventListener itemListener;
    private RecyclerView recyclerView;
    private TextView pageInfoView;
    private View rootView;

    private VodTaskManager dataLoader;
    /**
     * Created in onCreate and handed to every VodTaskManager request, so load results arrive here
     * as messages.
     */
    private HotHandler handler;


    /**
     * Leaves vodKind null; onCreateView still passes that null to startInitKindMovies.
     */
    public HotMoviesFragment() {
        this(null);
    }

    public HotMoviesFragment(VODKind vodKind) {
        this.vodKind = vodKind;
        if (vodKind != null) {
            // The hot count is set to 28 before the kind is stored in VodCache, so the cached kind
            // carries that count.
            vodKind.setHotNum(28);
            VodCache.getInstance().updateKind(this.vodKind);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
        // A null adapter counts as zero items, so focus is restored only when there is something
        // to select.
        if((adapter==null? 0: adapter.getItemCount())>0){
            //布局完成后再滚动到选中项
            recyclerView.post(() -> {
                adapter.focusItem(adapter.selectedPosition);
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG,"onStart");
    }

    @Override
    public void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG,"execExDestroy");
        EventBus.getInstance().unregister(this);
        if(adapter!=null) {
            // The adapter's listener and RecyclerView links are cleared before release, so nothing
            // reachable from the adapter points back into this fragment.
            adapter.itemListener = null;
            adapter.recyclerView = null;
            adapter.release();
            adapter = null;
        }
        if(itemListener!=null){
            itemListener.release();
            itemListener = null;
        }
        if(dataLoader!=null){
            // Stops the kind init and server scan started through the shared singleton, which
            // outlives this fragment.
            dataLoader.cancelInitKind();
            dataLoader.cancelServerScan();
            dataLoader=null;
        }
        if(handler!=null){
            // Passing null drops every queued message and callback; clearing host also makes any
            // message already being dispatched return at its null check.
            handler.removeCallbacksAndMessages(null);
            handler.host = null;
            handler=null;
        }
    }

    @Override
    public void execExStop() {
        super.execExStop();
        MLog.d(TAG,"execExStop");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MLog.d(TAG,"onCreateView");
        FragmentActivity activity = getActivity();

        // The root view, grid, label and adapter are each built only once and kept when the view
        // is recreated, so coming back to this fragment reuses the page already loaded.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.home_hot_layout, container, false);
        }
        if(recyclerView==null) {
            recyclerView = rootView.findViewById(R.id.home_hot_rv);
            // The column count and the spacing decoration both use 7 and must change together.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 7));
            recyclerView.addItemDecoration(new GridSpacingDecoration(getContext(), 7));
        }

        if(pageInfoView==null){
             pageInfoView = rootView.findViewById(R.id.hot_home_page_v);
        }

        if(adapter==null){
            // itemListener must already exist here; onCreate runs before onCreateView in the
            // fragment lifecycle.
            adapter = new MovieAdapter2(recyclerView);
            adapter.addRvItemListener(itemListener);
            adapter.setKeepSelection(true);
        }
        // The adapter is reattached on every call because onCreateView can run again after the
        // view was torn down.
        recyclerView.setAdapter(adapter);

        // Only an empty adapter triggers the first load, whose result returns as message 30 on
        // handler.
        if(adapter.getItemCount()<=0) {
            VodTaskManager.getInstance().startInitKindMovies(vodKind, getContext(), handler,
            3,"");
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG,"onCreate");
        // Both helpers must exist before onCreateView runs, because that method passes them into
        // the adapter and the first load.
        handler = new HotHandler(this);
        itemListener = new HotItemListener(this);
        dataLoader = VodTaskManager.getInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG,"onPause");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG,"onActivityCreated");
    }

    /**
     * A static nested class holds no hidden outer reference; release breaks its explicit link.
     * lastKeyCode holds the direction that last started a load, or -1.
     */
    private static class HotItemListener implements ItemEventListener {
        private HotMoviesFragment host;
        private int lastKeyCode;

        public HotItemListener(HotMoviesFragment father){
            host = father;
            lastKeyCode=-1;
        }

        @Override
        public void onItemSelected(View view, int position) {
            if(host==null){
                return;
            }
            // onResume reads this value to refocus the item after the grid is laid out again.
            host.adapter.selectedPosition = position;
        }

        //换方向后第一次移动时重新加载，顺着同一方向滑动就不用重载
        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {
            if(host==null){
                return;
            }
            VodTaskManager dataLoader = VodTaskManager.getInstance();
   
            // A change of direction cancels scans already running, so a page started for the old
            // direction cannot land after the new one. lastKeyCode goes back to -1 when a page
            // arrives or a scan is cancelled, so after that the next key in either direction may
            // start a load again.
            if(lastKeyCode!= keyCode) {
                dataLoader.cancelServerScan();
                dataLoader.cancelMoviesScan();
                lastKeyCode = -1;
            }

            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_UP:
                    // UP loads only from a position before spanCount, and only once per burst of
                    // UP presses until new data resets lastKeyCode.
                    if (position < host.adapter.spanCount && lastKeyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        if (host.vodKind != null) {
                            // UP and DOWN requests differ only in the third argument: true for UP,
                            // false for DOWN.
                            dataLoader.startMoviesScan(host.vodKind, host.getContext(),
                                    true, false,host.handler,
                                    3, "");
                            // lastKeyCode is set only when a scan really starts, so a null kind
                            // never blocks later presses.
                            lastKeyCode = keyCode;
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // DOWN loads from spanCount onward, or from anywhere when the whole list
                    // ends before spanCount, so a short page can still move on.
                    if ((position >= host.adapter.spanCount
                            ||  host.adapter.spanCount >= host.adapter.getItemCount() )
                            && lastKeyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (host.vodKind != null) {
                            // With spanCount 7, DOWN at position 9 loads because 9 >= 7; with only
                            // 5 items, 7 >= 5 holds and DOWN loads from any position.
                            dataLoader.startMoviesScan(host.vodKind, host.getContext(),
                                    false,false,host.handler,
                                    3,"");
                            lastKeyCode = keyCode;
                        }
                    }
                    break;
            }//end switch
        }

        @Override
        public void onItemClick(View view, int position) {
            if(host==null){
                return;
            }
            VODMovie movie = null;
            // A position outside the list throws inside the try, leaving movie null, so no detail
            // page opens.
            List<VODMovie> movies = host.adapter.datas;
            try {
                movie = movies.get(position);
            } catch (Exception e) {
                //没有该位置的电影
            }
            if(movie!=null){
                FragmentActivity activity = host.getActivity();
                // The detail page opens only when the host activity is a MainActivity; under any
                // other activity a click does nothing.
                if(activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    MovieDetailFragment movieDetailFragment = MovieDetailFragment.newInstance(host.getContext(), movie);
                    mainActivity.changeFragment(movieDetailFragment);
                }
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }

        @Override
        public void release(){
            host =null;
        }

    }

    /**
     * Handler() with no looper binds to the thread that creates it, here the main thread in
     * onCreate, so UI updates in handleMessage run on that thread.
     */
    private static class HotHandler extends Handler {
        private HotMoviesFragment host;
        public HotHandler(HotMoviesFragment father){
            host = father;
        }

        @Override
        public void handleMessage(Message msg) {
            if(host==null){
                return;
            }
            int code = msg.what;
            switch (code) {
                //数据加载了，刷新UI
                case 30: {
                    // After this block, lastKeyCode returns to -1 even when the bundle or adapter
                    // is missing, so the next key in either direction can load again. The cast
                    // holds because onCreate always assigns a HotItemListener.
                    Bundle  bundle = msg.getData();
                    if(bundle!=null&&host.adapter!=null) {
                        // The list and page text are read under keys taken from string resources,
                        // and setDatas replaces the data starting at offset 0.
                        ArrayList<VODMovie> movies = bundle.getParcelableArrayList(host.getString(R.string.load_datas));
                        host.adapter.setDatas(movies, 0);
                        Resources resources = host.getResources();
                        host.pageInfoView.setText(bundle.getString(resources.getString(R.string.page_info_key)));
                    }
                    ((HotItemListener)host.itemListener).lastKeyCode=-1;
                }
                    break;
                case 33: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String info = bundle.getString(host.getString(R.string.info_key));
                        int[] per = bundle.getIntArray(host.getString(R.string.toast_params_key));
                        // A null array counts as length 0, and only an array of exactly four
                        // values shows a toast.
                        int x = per == null ? 0 : per.length;
                        if (x == 4) {
                            // Only the TOP bits of per[0] are checked: Gravity.BOTTOM is 0x50, and
                            // 0x50 & 0x30 gives 0x10, which is not TOP, so the toast goes
                            // bottom-centred. A value that includes Gravity.TOP goes top-centred.
                            int h = (per[0] & Gravity.TOP);
                            if (h == Gravity.TOP) {
                                h = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            }else {
                                h = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            }
                            LanguageUtils.showToast(host.getActivity(), info, h,
                                    0, per[2], per[3]);
                        }
                    }
                }
                    break;

            }
        }
    }
}
