/*
 * Drives the VOD search screen and the favourites and history screen in MainActivity with
 * Robolectric. The search test types with the full keyboard and with T9 keys and their letter
 * popup, then clears the query and opens a result. The favourites tests put movies into VodCache
 * through openFavourites, open the screen from the main fragment, then page, delete, open and
 * empty it by taps and keys; confirm accepts each alert dialog. Counts are read back from the
 * cache.
 */
package app.vod.detail;

import static app.vod.detail.VodTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.android.flashTV51.R;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;
import com.rendara.utils.AppAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import app.data.vod.VodCache;
import app.vod.core.detail.MovieDetailFragment;

/** Issue 10: search (full keyboard and T9) and favourites / history. */
@RunWith(RobolectricTestRunner.class)
public class VodSearchFavTest {

    @Before
    public void setUp() throws Exception {
        VodTestSupport.setUp();
    }

    @After
    public void tearDown() {
        VodTestSupport.tearDown();
    }

    @Test
    public void searchByFullKeyAndT9ThenOpenResult() {
        VODKind searchKind = new VODKind();
        // These kind values open VodSearchFragment, which first shows the hot list with its label
        // in inputText.
        searchKind.setPid(2147483645);
        searchKind.setKid(2147483645);
        MainActivity activity = start(searchKind).get();
        VodSearchFragment s = (VodSearchFragment) top(activity);
        String hot = activity.getString(R.string.hot_search);
        waitFor("hot list", () -> s.movieAdapter.getItemCount() > 0);
        assertTrue(s.inputText.getText().toString().startsWith(hot));

        // full keyboard: "R" searches the letters after the pause
        item(s.keyRecycler, Arrays.asList(s.pinyinKeys).indexOf("R")).performClick();
        assertEquals("R", s.inputField.getText().toString());
        // Results arrive after the input pause; only Little Robot and Red River match R.
        waitFor("R results", () -> sorted(texts(s.movieRecycler)).equals(Arrays.asList("Little Robot", "Red River")),
                () -> s.inputText.getText() + " " + texts(s.movieRecycler));

        // T9: the key opens its letter popup, a letter searches
        s.t9KeyTab.performClick();
        assertEquals(1, AppAdapter.getInstance().getInt(activity.getString(R.string.type_key_key)));
        assertEquals(0, AppAdapter.getInstance().getInt(activity.getString(R.string.type_input_key)));
        assertEquals("", s.inputField.getText().toString());
        item(s.keyRecycler, Arrays.asList(s.keyAdapter.keys).indexOf("JKL5")).performClick();
        assertTrue(s.t9Popup.popup.isShowing());
        // keyViews holds the letters of the pressed key, with L at index 2 for JKL5; choosing it
        // closes the popup and searches.
        assertEquals("L", s.t9Popup.keyViews[2].getText().toString());
        s.t9Popup.keyViews[2].performClick();
        assertFalse(s.t9Popup.popup.isShowing());
        waitFor("L results", () -> sorted(texts(s.movieRecycler)).equals(
                Arrays.asList("Harbour Lights", "Little Robot", "Lucky Cat")));

        // "empty" clears the query: the hot list again
        item(s.keyRecycler, Arrays.asList(s.keyAdapter.keys).indexOf("empty")).performClick();
        waitFor("hot again", () -> s.inputText.getText().toString().startsWith(hot));

        item(s.movieRecycler, 0).performClick();
        waitFor("detail", () -> top(activity) instanceof MovieDetailFragment);
    }

    /**
     * Every test movie has parent 1 and kind 11; the id sets title and image path, so id 102 gives
     * "Movie 102".
     */
    static VODMovie movie(int mid) {
        VODMovie movie = new VODMovie();
        movie.setMid(mid);
        movie.setPid(1);
        movie.setKid(11);
        movie.setTitle("Movie " + mid);
        movie.setImg("/img/" + mid + ".jpg");
        return movie;
    }

    /**
     * Favourites are added before the host starts, with ids 100 to 100 + count - 1; returns once
     * the first page has items.
     */
    FavHistoryFragment openFavourites(int count) {
        for (int i = 0; i < count; i++) {
            VodCache.getInstance().addFavorite(movie(100 + i));
        }
        MainActivity activity = start(null).get();
        MainFragment main = (MainFragment) top(activity);
        main.favHistoryButton.performClick();
        waitFor("fav screen", () -> top(activity) instanceof FavHistoryFragment);
        FavHistoryFragment fav = (FavHistoryFragment) top(activity);
        waitFor("fav page", () -> fav.movieAdapter.getItemCount() > 0);
        return fav;
    }

    static void confirm() {
        // Assumes a dialog has been shown; getLatestDialog gives the last one, and its positive
        // button accepts it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void favouritesPageDeleteEmptyAndOpen() {
        FavHistoryFragment fav = openFavourites(12);
        // Pages hold ten, so twelve favourites give 1/2 with ten items and 2/2 with Movie 110 and
        // Movie 111.
        assertEquals("1/2", fav.pageText.getText().toString());
        assertEquals(10, fav.movieAdapter.getItemCount());

        // D-pad: kinds -> actions -> grid, down from the second row: next page
        key(item(fav.kindLeftList, 0), KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor("actions", () -> !blocked(fav.kindRightRoot));
        assertTrue(fav.kindRightList.hasFocus());
        key(item(fav.kindRightList, 0), KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor("grid", () -> !blocked(fav.contentRoot));
        assertTrue(item(fav.contentList, 0).isSelected());
        item(fav.contentList, 5).requestFocus();
        key(item(fav.contentList, 5), KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor("page 2", () -> fav.pageText.getText().toString().equals("2/2"));
        assertEquals(Arrays.asList("Movie 110", "Movie 111"), texts(fav.contentList));
        // touch: a fling back to page 1
        fling(fav.contentList, false);
        waitFor("page 1", () -> fav.pageText.getText().toString().equals("1/2"));

        // a tap asks to delete that movie
        tap(fav.contentList, item(fav.contentList, 2));
        confirm();
        waitFor("deleted", () -> !texts(fav.contentList).contains("Movie 102"));
        // Deleting one of twelve leaves eleven in the cache.
        assertEquals(11, VodCache.getInstance().countFavorites());

        // OK on a movie: its detail
        item(fav.contentList, 0).performClick();
        waitFor("detail", () -> top((MainActivity) fav.getActivity()) instanceof MovieDetailFragment);
        fav.getActivity().onBackPressed();
        // Back from the detail returns to this same fragment instance.
        waitFor("back", () -> top((MainActivity) fav.getActivity()) == fav);

        // "Empty" asks, then clears the kind
        item(fav.kindRightList, 0).performClick();
        confirm();
        waitFor("emptied", () -> fav.movieAdapter.getItemCount() == 0);
        assertEquals(0, VodCache.getInstance().countFavorites());
    }

    @Test
    public void deleteWithStaleSelectionDoesNotEmptyTheList() {
        FavHistoryFragment fav = openFavourites(3);
        // Deleting the third of three leaves two, while the remembered index 2 now points past the
        // end.
        tap(fav.contentList, item(fav.contentList, 2));
        confirm();
        waitFor("deleted", () -> fav.movieAdapter.getItemCount() == 2);
        // a long press on the first movie while the remembered index points past the list
        item(fav.contentList, 0).performLongClick();
        // Accepting the long-press delete with that index must remove nothing: both favourites
        // stay.
        confirm();
        waitFor("settled", () -> fav.progressDialog == null);
        assertEquals(2, VodCache.getInstance().countFavorites());
    }
}
