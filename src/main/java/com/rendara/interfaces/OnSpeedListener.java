package com.rendara.interfaces;

/**
 * Download speed reports of the session's speed check, as display text such as "512KB/s".
 */
public interface OnSpeedListener {
    void onSpeed(String info);
}
