package com.rendara.listeners;

import com.rendara.interfaces.OnActListener;

/**
 * OnActListener with every callback a no-op; screens override only what they handle.
 */
public class OnSimpleActListener implements OnActListener {
}
