/*
 * Drives the VOD browsing host in MainActivity with Robolectric: the kind lists, the movie grid
 * and its paging by D-pad and fling, a kind passed in from home, the hot-movies grid, the area
 * filter and the activation check. Each test starts a host with VodTestSupport.start, takes the
 * top fragment and waits for data with waitFor, since loads run off the main thread and post back.
 * Focus moves between three panes (kinds, sub-kinds and grid), and a pane counts as inactive when
 * blocked reports that its root blocks descendant focus. pageKeyRightPageKey holds the cache
 * database in a transaction to catch a page load while it is still pending.
 */
package app.vod.detail;

import static app.vod.detail.VodTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.models.vod.datas.VODKind;
import com.models.vod.newvod.MainActivity;

import org.greenrobot.greendao.database.Database;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import app.data.vod.VodCache;
import app.vod.core.detail.MovieDetailFragment;
import vod.cache.CacheDatabase;

/** Issue 9: the VOD host, catalogue, hot movies, filter, detail and the activation gate. */
@RunWith(RobolectricTestRunner.class)
public class VodBrowseTest {

    @Before
    public void setUp() throws Exception {
        VodTestSupport.setUp();
    }

    @After
    public void tearDown() {
        VodTestSupport.tearDown();
    }

    /**
     * With pid 0 the kind opens the host with the left kind list hidden, as the tests below show.
     */
    static VODKind kind(int pid, int kid, String name) {
        VODKind kind = new VODKind();
        kind.setPid(pid);
        kind.setKid(kid);
        kind.setName(name);
        return kind;
    }

    @Test
    public void vodButtonBrowsesKindsPagesAndOpensDetail() {
        // With no extra the host opens on its default kind and shows three parent kinds, three
        // child kinds and three movies.
        MainActivity activity = start(null).get();
        MainFragment f = (MainFragment) top(activity);
        waitFor("movies", () -> f.contentAdapter.getItemCount() > 0);
        assertEquals(3, texts(f.leftKindList).size());
        assertEquals(3, texts(f.rightKindList).size());
        assertEquals(Arrays.asList("Iron Bridge", "Night Train", "Red River"), sorted(texts(f.contentList)));

        // another parent kind: its child kinds and the first child's first page
        item(f.leftKindList, 1).performClick();
        waitFor("series page", () -> f.contentPageText.getText().toString().endsWith("/24"));
        // Selecting the second parent loads its first child's first page, and the counter reads
        // page 1 of 24.
        assertEquals("1/24", f.contentPageText.getText().toString());

        // D-pad down from the second row: next page; a finger fling down/up pages the same way
        key(item(f.rightKindList, 0), KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right from a sub-kind moves focus into the grid, which unblocks the grid and blocks the
        // sub-kind pane.
        waitFor("grid focused", () -> !blocked(f.contentRoot) && f.contentList.getFocusedChild() != null);
        assertTrue(blocked(f.rightKindRoot));
        item(f.contentList, 5).requestFocus();
        // Down from item 5 turns to page 2 instead of moving focus.
        key(item(f.contentList, 5), KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor("page 2", () -> f.contentPageText.getText().toString().equals("2/24"));
        // A finger moving down goes back one page; on page 1 the same fling shows the first-page
        // toast instead.
        fling(f.contentList, false);
        waitFor("page 1 by fling", () -> f.contentPageText.getText().toString().equals("1/24"));
        fling(f.contentList, false);
        waitFor("first page toast", () -> activity.getString(R.string.first_page_tips).equals(latestToast()));

        // right while the next page loads cancels it; down then loads it again (the catalogue
        // is held meanwhile, so the first load is still pending)
        pageKeyRightPageKey(item(f.contentList, 5), KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor("page 2 again", () -> f.contentPageText.getText().toString().equals("2/24"));

        // OK on a movie: its detail screen
        item(f.contentList, 0).performClick();
        waitFor("detail", () -> top(activity) instanceof MovieDetailFragment);
    }

    /** Page key, RIGHT, page key on a grid item while the catalogue is held, so the first load waits. */
    private static void pageKeyRightPageKey(View item, int pageKey) {
        assertTrue(item.requestFocus());
        Database db = ((CacheDatabase) VodCache.getInstance().dataDb).daoSession.getDatabase();
        // The transaction is opened on the test thread and ended without being marked successful,
        // so it writes nothing; its role is to keep the database busy while the three keys are
        // sent.
        db.beginTransaction();
        key(item, pageKey);
        key(item, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(item, pageKey);
        db.endTransaction();
    }

    @Test
    public void kindFromHomeOpensOnItAndHotHeadKindPagesBy14() {
        ActivityController<MainActivity> series = start(kind(0, 2, "电视剧"));
        MainActivity activity = series.get();
        MainFragment f = (MainFragment) top(activity);
        waitFor("movies", () -> f.contentAdapter.getItemCount() > 0);
        // A kind from home opens on that parent alone: the left list is hidden, and its children
        // plus Hot fill the right list.
        assertEquals(View.GONE, f.leftKindRoot.getVisibility());
        assertEquals(Arrays.asList("剧情", "纪录", "Hot"), texts(f.rightKindList));
        assertEquals("1/24", f.contentPageText.getText().toString());

        // This kind, with the hot-movies name, must open HotMoviesFragment instead of the main
        // grid.
        ActivityController<MainActivity> hotHost = start(kind(2147483646, 2, activity.getString(R.string.hot_movies)));
        MainActivity hot = hotHost.get();
        assertTrue(top(hot) instanceof HotMoviesFragment);
        RecyclerView grid = hot.findViewById(R.id.home_hot_rv);
        TextView page = hot.findViewById(R.id.hot_home_page_v);
        waitFor("hot page 1", () -> page.getText().toString().equals("1/2"));
        // Hot movies page by 14: page 1 of 2 and page 2 of 2 each hold 14 entries.
        assertEquals(14, grid.getAdapter().getItemCount());
        item(grid, 8).requestFocus();
        // Down from item 8 turns the hot grid to page 2.
        key(item(grid, 8), KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor("hot page 2", () -> page.getText().toString().equals("2/2"));
        assertEquals(14, grid.getAdapter().getItemCount());

        // right while the previous page loads (catalogue held) cancels it; up then loads it again
        pageKeyRightPageKey(item(grid, 0), KeyEvent.KEYCODE_DPAD_UP);
        waitFor("hot page 1 again", () -> page.getText().toString().equals("1/2"));

        // the system recreates both hosts (rotation, process restore) with their fragments
        series.recreate();
        hotHost.recreate();
        assertTrue(top(series.get()) instanceof MainFragment);
        assertTrue(top(hotHost.get()) instanceof HotMoviesFragment);
    }

    @Test
    public void rightFromTheLastSubKindKeepsItAndPagesOnWithDown() {
        MainActivity activity = start(kind(0, 2, "电视剧")).get();
        MainFragment f = (MainFragment) top(activity);
        waitFor("movies", () -> f.contentAdapter.getItemCount() > 0);
        item(f.rightKindList, 2).requestFocus();
        // Focusing the third sub-kind loads its list; the second supplier adds the current texts
        // to a timeout message.
        waitFor("hot sub-kind", () -> f.contentKindText.getText().toString().contains("Hot"),
                () -> f.contentKindText.getText() + " " + f.contentPageText.getText());
        String title = f.contentKindText.getText().toString();

        key(item(f.rightKindList, 2), KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor("grid focused", () -> f.contentList.getFocusedChild() != null);
        // a reload of another sub-kind (message 32 after 100 ms) would show by now
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(title, f.contentKindText.getText().toString());
        item(f.contentList, 5).requestFocus();
        key(item(f.contentList, 5), KeyEvent.KEYCODE_DPAD_DOWN);
        // The page turn must stay in the Hot sub-kind and keep the title saved above.
        waitFor("page 2", () -> f.contentPageText.getText().toString().startsWith("2/"),
                () -> f.contentKindText.getText() + " " + f.contentPageText.getText() + " " + latestToast());
        assertEquals(title, f.contentKindText.getText().toString());
    }

    @Test
    public void filterByAreaShowsThatAreasMovies() {
        MainActivity activity = start(null).get();
        MainFragment f = (MainFragment) top(activity);
        waitFor("movies", () -> f.contentAdapter.getItemCount() > 0);

        // A tap on a movie opens the menu popup, whose first entry opens the filter dialog with
        // five areas.
        tap(f.contentList, item(f.contentList, 0));
        waitFor("menu", () -> f.filterView != null && f.filterView.popupWindow.isShowing());
        item(f.filterView.menuAdapter.recyclerView, 0).performClick();
        waitFor("filter lists", () -> f.filterPopup != null && f.filterPopup.areaAdapter.getItemCount() == 5);
        assertTrue(f.filterPopup.dialog.isShowing());
        // both popups at the size their layouts give (menu 220dp wide, filter 720dp x 420dp)
        float dp = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(220 * dp), f.filterView.popupWindow.getContentView().getWidth());
        assertEquals(Math.round(720 * dp), f.filterPopup.contentView.getWidth());
        assertEquals(Math.round(420 * dp), f.filterPopup.contentView.getHeight());
        List<String> areas = texts(f.filterPopup.areaAdapter.recyclerView);
        // The area is picked by its text, so the order of areas does not matter; OK applies it,
        // and the kind label then starts with the area.
        item(f.filterPopup.areaAdapter.recyclerView, areas.indexOf("USA")).performClick();
        f.filterPopup.contentView.findViewById(R.id.filter_ok_btn).performClick();

        waitFor("filtered", () -> f.contentKindText.getText().toString().startsWith("USA"));
        assertEquals(Arrays.asList("Cold Case Files", "Happy Days", "Red River"), sorted(texts(f.contentList)));
    }

    @Test
    public void notActivatedReturnsInfoToHome() {
        // Without a token and the activation flag, the host finishes at once with RESULT_OK and an
        // INFO_KEY extra for the caller.
        activate(false);
        MainActivity activity = start(null).get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("INFO_KEY"));
    }
}
