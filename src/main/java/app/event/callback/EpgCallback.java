package app.event.callback;

import android.util.SparseArray;

import com.vallarex.playback.EpgObj;

/**
 * Told when a day's EPG is loaded; called on the worker thread, epgs may be null.
 */
public interface EpgCallback {
    default void onEpgLoaded(SparseArray<EpgObj> epgs) {
    }
}
