/*
 * Helpers shared by the VOD screen tests. setUp and tearDown reset the app singletons, run
 * BackendServer and set the activation state; start builds a MainActivity with an optional kind or
 * movie extra; waitFor drives the main looper until a condition holds. The list helpers lay a
 * RecyclerView out at a fixed size before reading or finding items, so they work without a real
 * window, and key, tap and fling send synthetic input events.
 */
package app.vod.detail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.models.vod.newvod.MainActivity;
import com.rendara.data.UsrInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.vod.VodCache;
import app.event.EventBus;
import app.live.ActManager;
import app.vod.browse.VodTaskManager;
import backend.BackendServer;
import com.googletranslationer.db.GoogleTranslationer;
import com.googletranslationer.db.cls.TranslationDBMgr;
import com.utils.AppMain;

/** Test-only helpers of the VOD screen tests: backend, session, activity start, waits, lists. */
public class VodTestSupport {

    /** Fresh singletons, the backend stand-in up and the app's VOD api pointed at it. */
    public static void setUp() throws Exception {
        // Nulling the static instances makes each singleton be built anew, so cache, tasks,
        // translation and events from one test do not reach the next.
        VodCache.instance = null;
        VodTaskManager.instance = null;
        TranslationDBMgr.ins = null;
        GoogleTranslationer.ins = null;
        EventBus.instance = null;
        AppMain.setTranslateOpen(false);
        BackendServer.start(0);
        // Points the app's API at the test backend address.
        ActManager.getInstance().apiUrl = "http://vod.test/api";
        activate(true);
    }

    public static void tearDown() {
        activate(false);
        BackendServer.stop();
    }

    public static void activate(boolean activated) {
        // Activation needs both a session token and the flag; false clears both.
        UsrInfo.Ins().setToken(activated ? "test-token" : null);
        ActManager.getInstance().activated = activated;
    }

    public static ActivityController<MainActivity> start(Parcelable extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Without an extra none is put, and the host opens on its default screen.
        if (extra != null) {
            intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.load_datas), extra);
        }
        // setup runs create, start, resume and makes the activity visible, so its views are ready
        // on return.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Idles the main looper (worker threads post to it) until the condition holds, at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, () -> "");
    }

    public static void waitFor(String what, BooleanSupplier condition, java.util.function.Supplier<Object> state) {
        // The 10 s limit is wall time, since workers run on real threads; each round also idles 50
        // ms of looper time to run what they posted.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " " + state.get());
            }
            SystemClock.sleep(0);
            try {
                // A real 20 ms sleep lets worker threads progress between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** Texts of the item views the list shows now (laid out after a layout pass). */
    public static List<String> texts(RecyclerView rv) {
        // Forces a 1280 x 4000 layout so the RecyclerView binds children without being drawn; only
        // laid-out children are read, not the whole adapter.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1280, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            TextView title = child.findViewById(R.id.item_title_v);
            // Uses item_title_v when present; otherwise the child itself must be a TextView.
            out.add(String.valueOf((title != null ? title : (TextView) child).getText()));
        }
        return out;
    }

    public static View item(RecyclerView rv, int position) {
        // Lays the list out first; returns null when that position has no bound view.
        texts(rv);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    public static void key(View view, int keyCode) {
        // A down and an up event make one key press.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** A finger tap on the view, dispatched through its RecyclerView. */
    public static void tap(RecyclerView rv, View child) {
        // The center is in the RecyclerView's coordinates, since child bounds are relative to it;
        // up follows down by 50 ms.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A fast vertical swipe over the list: the finger moves up (fingerUp) or down. */
    public static void fling(RecyclerView rv, boolean fingerUp) {
        texts(rv);
        // With fingerUp false the finger goes from 100 through 300, 500 and 700 to 900 in 40 ms;
        // with true it runs the reverse, from 900 to 100.
        float x = 100, from = fingerUp ? 900 : 100, step = fingerUp ? -200 : 200;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 3; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, from + step * i, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, from + step * 4, 0));
    }

    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast was shown or it has no custom view.
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return String.valueOf(((TextView) toast.getView().findViewById(R.id.toast_text)).getText());
    }

    public static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    public static boolean blocked(ViewGroup root) {
        // A pane counts as inactive when it blocks focus from entering its children.
        return root.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
    }
}
