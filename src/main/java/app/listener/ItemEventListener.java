package app.listener;

import android.view.KeyEvent;
import android.view.View;

/**
 * Callbacks an adapter fires for its items: click, selection (focus), long click and keys.
 * Every method is a no-op by default so a listener implements only what it handles.
 */
public interface ItemEventListener {

    default void onItemClick(View itemView, int position) {
    }

    default void onItemSelected(View itemView, int position) {
    }

    default void onItemLongClick(View itemView, int position) {
    }

    default void onItemKey(View itemView, int position, KeyEvent event, int keyCode) {
    }

    default void release() {
    }
}
