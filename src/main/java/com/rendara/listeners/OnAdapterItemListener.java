package com.rendara.listeners;

import app.listener.ItemEventListener;

/**
 * Item callbacks of the home kind row; the same callbacks as ItemEventListener.
 */
public interface OnAdapterItemListener extends ItemEventListener {
}
