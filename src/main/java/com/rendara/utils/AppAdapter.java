/*
 * Keeps app settings in a process-wide singleton over the private "app_adapter" preferences file,
 * created on first use from AppMain.ctx(). Scalar getters and setters map directly to
 * SharedPreferences with fixed defaults. Objects are Java-serialized, Base64-encoded and stored as
 * strings. release drops the singleton so the next getInstance builds a new one.
 */
package com.rendara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.utils.AppMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's settings store (one preferences file): ints (-1 when absent), strings ("" when
 * absent), flags and serializable objects.
 */
public class AppAdapter {
    public static final String PREFS_NAME = "app_adapter";
    public static AppAdapter instance;

    public static AppAdapter getInstance() {
        // The second null check inside the class lock keeps two threads from each creating an
        // instance.
        if (instance == null) {
            synchronized (AppAdapter.class) {
                if (instance == null)
                    instance = new AppAdapter(AppMain.ctx());
            }
        }
        return instance;
    }

    public SharedPreferences prefs;

    public AppAdapter(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        // Because the default is -1, a stored -1 reads the same as an absent key.
        return prefs.getInt(key, -1);
    }

    public void saveInt(String key, int val) {
        prefs.edit().putInt(key, val).apply();
    }

    public String getStr(String key) {
        return prefs.getString(key, "");
    }

    public void saveStr(String key, String val) {
        // apply writes to disk in the background, but getStr sees the new value at once.
        prefs.edit().putString(key, val).apply();
    }

    public boolean getB(String key) {
        return prefs.getBoolean(key, false);
    }

    public void saveB(String key, boolean val) {
        prefs.edit().putBoolean(key, val).apply();
    }

    /**
     * The object saved under key with saveObj, null when absent or unreadable.
     */
    public Object getObj(String key) {
        // The default here is null rather than "", so an absent key returns null without decoding.
        String s = prefs.getString(key, null);
        if (s == null)
            return null;
        // Decoding uses Base64.DEFAULT to match saveObj; any decode or class error is logged and
        // yields null.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (Exception e) {
            MLog.e("AppAdapter", "getObj " + e);
            return null;
        }
    }

    public void saveObj(String key, Object obj) {
        // A non-Serializable object, null included, removes the key, so getObj then returns null.
        if (!(obj instanceof Serializable)) {
            prefs.edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The object stream is closed before toByteArray so its buffered data is flushed into
            // bos.
            try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
                out.writeObject(obj);
            }
            prefs.edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).apply();
        } catch (Exception e) {
            // On failure the previously stored value is left unchanged.
            MLog.e("AppAdapter", "saveObj " + e);
        }
    }

    public void release() {
        // Existing references keep working; only the next getInstance creates a fresh object.
        instance = null;
    }
}
