package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;

/**
 * The application: keeps the application context for the static helpers that the screens call,
 * and the app-wide translation switches.
 */
public class AppMain extends Application {
    private static AppMain instance;
    private static volatile boolean translateOpen;
    private static volatile boolean translateFinish;
    public static int selKindIndex;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context ctx() {
        return instance;
    }

    public static Resources res() {
        return instance.getResources();
    }

    /** Data source factory for the catch-up player (a library stand-in: it keeps no state). */
    public static com.google.android.exoplayer2.upstream.DataSource.Factory buildDataSourceFactory(com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter) {
        return new com.google.android.exoplayer2.upstream.DataSource.Factory() {
        };
    }

    /** The build carries no extension renderers. */
    public static boolean useExtensionRenderers() {
        return false;
    }

    public static void showToast(String info) {
        if (instance == null)
            return;
        if (Looper.myLooper() == Looper.getMainLooper())
            Toast.makeText(instance, info, Toast.LENGTH_SHORT).show();
        else
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(instance, info, Toast.LENGTH_SHORT).show());
    }

    /**
     * Whether VOD texts are translated (the app language is not Chinese).
     */
    public static boolean getTranslateOpen() {
        return translateOpen;
    }

    public static void setTranslateOpen(boolean open) {
        translateOpen = open;
    }

    public static boolean isTranslateFinish() {
        return translateFinish;
    }

    public static void setTranslateFinish(boolean finish) {
        translateFinish = finish;
    }

    /**
     * obj as JSON text.
     */
    public static String toSer(Object obj) {
        return new Gson().toJson(obj);
    }

    /**
     * name and info as one line, e.g. "News Added to favourites".
     */
    public static String toSer(String name, String info) {
        return name + " " + info;
    }
}
