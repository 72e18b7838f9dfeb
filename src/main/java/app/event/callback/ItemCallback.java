package app.event.callback;

/**
 * Marker for the listener an adapter reports its items to; the adapter casts it to the screen's
 * own implementation.
 */
public interface ItemCallback {
}
