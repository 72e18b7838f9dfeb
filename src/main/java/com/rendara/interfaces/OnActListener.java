package com.rendara.interfaces;

import java.io.File;
import java.util.List;

/**
 * Session events: activation result, token ready, banner images, notice text, update downloaded,
 * card payment result, and a data list loaded. Every method is a no-op by default.
 */
public interface OnActListener {

    default void onAct(boolean val, String info) {
    }

    default void onToken() {
    }

    default void onImg(List<String> urls) {
    }

    default void onInfo(String info, long cnt) {
    }

    default void onUpdate(File file, String info) {
    }

    default void onPay(boolean val, String info) {
    }

    default void onGetDataOver() {
    }
}
