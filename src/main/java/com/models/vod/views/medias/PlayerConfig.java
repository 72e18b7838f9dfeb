package com.models.vod.views.medias;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player settings of one IjkVideoView, kept in the app's default preferences under the
 * pref_key_* strings. callback is the view they serve.
 */
public class PlayerConfig {
    public Context context;
    public SharedPreferences prefs;
    public IjkVideoView callback;

    public PlayerConfig(Context context, IjkVideoView callback) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(this.context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        this.callback = callback;
    }

    public boolean getBoolean(int keyRes) {
        return prefs.getBoolean(context.getString(keyRes), false);
    }

    public void putBoolean(int keyRes, boolean value) {
        prefs.edit().putBoolean(context.getString(keyRes), value).apply();
    }
}
