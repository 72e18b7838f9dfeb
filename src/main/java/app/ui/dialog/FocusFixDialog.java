/*
 * A base dialog whose key dispatch, on API level 28 (Android P) alone, first sets the window's
 * attach info to report window focus. On every other level, key events go straight to Dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;

import java.lang.reflect.Field;

public class FocusFixDialog extends Dialog {

    public FocusFixDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (Build.VERSION_CODES.P != Build.VERSION.SDK_INT) {
            return super.dispatchKeyEvent(event);
        }
        //Android P 上通过反射强制标记窗口已获得焦点
        try {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            ViewParent viewParent = decorView.getParent();
            // The private mAttachInfo field lives on the decor view's parent; any failure to read
            // or set it is printed, and the key is still dispatched below.
            Field attachInfo = viewParent.getClass().getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object mAttachInfo = attachInfo.get(viewParent);
            Field mHasWindowFocus = mAttachInfo.getClass().getDeclaredField("mHasWindowFocus");
            mHasWindowFocus.setAccessible(true);
            mHasWindowFocus.set(mAttachInfo, true);
            final boolean hasFocus = (boolean) mHasWindowFocus.get(mAttachInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }
}
