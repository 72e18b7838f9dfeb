package app.data.store.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.utils.AppMain;

/**
 * A named preferences file of the app ("" is the app's main one, which holds LANGUAGE).
 */
public class PrefsHelper {
    public static final String DEFAULT_NAME = "app_prefs";

    public SharedPreferences preferences;

    public PrefsHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PrefsHelper getInstance(String name, int mode) {
        Context ctx = AppMain.ctx();
        return new PrefsHelper(ctx.getSharedPreferences(TextUtils.isEmpty(name) ? DEFAULT_NAME : name, mode));
    }
}
