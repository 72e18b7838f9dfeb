/*
 * Static helpers with no shared state beyond one preferences file. They cover null-tolerant
 * wrappers that post or remove Handler messages, device readings (CPU name, memory, disk, MAC,
 * ethernet flag), a stored DNS switch, network checks, file helpers, null-safe Gson reads and a
 * screen-density override. Most device and JSON readers swallow failures and return a fallback
 * string, null or a default instead of throwing. The density helpers write straight into the given
 * Resources' DisplayMetrics, so their effect lasts until something else rewrites those fields.
 */
package com.rendara.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers shared by the screens and the session layer: handler messages, device facts, network
 * state, files, JSON reads (null-safe), screen adaptation.
 */
public class Utils {
    /**
     * Log tag used by the helpers that log caught exceptions.
     */
    public static final String TAG = "Utils";

    // ---------------------------------------------------------------- handler messages

    public static void sendMsg(Handler h, int what) {
        // Delegates with zero delay; every overload below treats a null handler as a no-op, so
        // callers may post after their handler has been cleared.
        sendMsg(h, what, 0L);
    }

    public static void sendMsg(Handler h, int what, long delay) {
        if (h == null)
            return;
        h.sendEmptyMessageDelayed(what, delay);
    }

    public static void sendMsg(Handler h, Object obj, int what) {
        sendMsg(h, obj, what, 0L);
    }

    /**
     * The object travels in Message.obj; a Bundle argument binds to the Bundle overloads instead,
     * since they are the more specific match, and ends up in getData rather than obj.
     */
    public static void sendMsg(Handler h, Object obj, int what, long delay) {
        if (h == null)
            return;
        Message msg = h.obtainMessage(what, obj);
        h.sendMessageDelayed(msg, delay);
    }

    public static void sendMsg(Handler h, Bundle data, int what) {
        sendMsg(h, data, what, 0L);
    }

    public static void sendMsg(Handler h, Bundle data, int what, long delay) {
        if (h == null)
            return;
        // Bundle overload: the payload goes through setData, so receivers must read msg.getData(),
        // not msg.obj.
        Message msg = h.obtainMessage(what);
        msg.setData(data);
        h.sendMessageDelayed(msg, delay);
    }

    public static void sendMsgArg1(Handler h, int arg1, int what) {
        if (h == null)
            return;
        // Sent at once with arg2 fixed at 0; only arg1 carries the value.
        h.sendMessage(h.obtainMessage(what, arg1, 0));
    }

    public static void sendMsgArg12(Handler h, int arg1, int arg2, int what, long delay) {
        if (h == null)
            return;
        h.sendMessageDelayed(h.obtainMessage(what, arg1, arg2), delay);
    }

    public static void removeMsg(Handler h, int what) {
        if (h == null)
            return;
        // Drops every pending message with this what, whatever its obj or args, so a delayed
        // sendMsg with the same what is cancelled too.
        h.removeMessages(what);
    }

    // ---------------------------------------------------------------- device

    /**
     * A string of len random digits.
     */
    public static String genDiffNum(int len) {
        // Uses a fresh Random per call; len 0 or negative skips the loop and returns an empty
        // string. Len 4 may give "0391", leading zeros included, so treat the result as text, not
        // a number.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++)
            sb.append(random.nextInt(10));
        return sb.toString();
    }

    public static String getCpuName() {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = br.readLine()) != null) {
                // The first line with either label wins; p > 0 skips a line whose colon comes
                // first, and the text after the colon is trimmed, so "Hardware\t: abc" gives
                // "abc".
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    int p = line.indexOf(':');
                    if (p > 0)
                        return line.substring(p + 1).trim();
                }
            }
        } catch (Exception e) {
            MLog.d(TAG, "getCpuName " + e);
        }
        // Reached when no matching line exists or reading /proc/cpuinfo fails.
        return Build.HARDWARE;
    }

    public static String getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // When the service is missing, mi keeps totalMem 0 and the result is "0M".
        if (am != null)
            am.getMemoryInfo(mi);
        // Shifting by 20 turns bytes into whole mebibytes, rounding down: 2147483648 bytes gives
        // "2048M".
        return (mi.totalMem >> 20) + "M";
    }

    public static String getTotalDiskSpace(Context context) {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // Total size of the data partition in mebibytes; any StatFs failure yields "0M".
            return (stat.getTotalBytes() >> 20) + "M";
        } catch (Exception e) {
            return "0M";
        }
    }

    /**
     * "E" when the device has an ethernet interface, "W" otherwise.
     */
    public static String getNetHardwareFlag(Context context) {
        try {
            // Any interface whose name starts with eth counts, whether up or down. A failure while
            // listing interfaces, including a null enumeration, falls through to "W".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.getName().startsWith("eth"))
                    return "E";
            }
        } catch (Exception e) {
            MLog.d(TAG, "getNetHardwareFlag " + e);
        }
        return "W";
    }

    /**
     * MAC of eth0, else wlan0, as "AA:BB:..."; "02:00:00:00:00:00" when none can be read.
     */
    public static String getMac(Context context) {
        // eth0 is tried first, so a device with both interfaces reports the wired address; an
        // exception on one name only moves on to the next.
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                NetworkInterface ni = NetworkInterface.getByName(name);
                byte[] mac = ni == null ? null : ni.getHardwareAddress();
                if (mac == null || mac.length == 0)
                    continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0)
                        sb.append(':');
                    // %02X prints a negative byte as its unsigned value, so -1 becomes "FF" and 10
                    // becomes "0A"; six bytes give 17 characters.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            } catch (Exception e) {
                MLog.d(TAG, "getMac " + e);
            }
        }
        // Returned when neither interface exists or has a readable hardware address.
        return "02:00:00:00:00:00";
    }

    /**
     * Whether the private DNS switch is on (stored by setDnsStatus).
     */
    public static boolean getDnsStatus(Context context) {
        // Defaults to false until setDnsStatus has stored a value under the same file and key.
        return context.getSharedPreferences("dns_conf", Context.MODE_PRIVATE).getBoolean("dns_enable", false);
    }

    public static void setDnsStatus(Context context, boolean enable) {
        SharedPreferences sp = context.getSharedPreferences("dns_conf", Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but getDnsStatus sees the new value right away.
        sp.edit().putBoolean("dns_enable", enable).apply();
    }

    // ---------------------------------------------------------------- network

    public static NetworkInfo isNetAvailableWithInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but not connected, such as one still connecting, is reported
        // as null, the same as no network.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetAvailable(Context context) {
        return isNetAvailableWithInfo(context) != null;
    }

    // ---------------------------------------------------------------- files

    /**
     * Opens the package installer for apk through the app's FileProvider.
     */
    public static void installAPKF(Context context, String authority, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the installer; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match a FileProvider configured for a path containing apk, or
        // getUriForFile throws and nothing is started.
        Uri uri = FileProvider.getUriForFile(context, authority, apk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Writes data to name in the app's external files dir (files dir when there is none).
     */
    public static void saveDataToSD(Context context, String name, String data) {
        if (context == null || TextUtils.isEmpty(name) || data == null)
            return;
        File dir = context.getExternalFilesDir(null);
        if (dir == null)
            dir = context.getFilesDir();
        // The file is truncated and rewritten, not appended. Failures are only logged, so the
        // caller cannot tell whether the write happened.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            MLog.e(TAG, "saveDataToSD " + e);
        }
    }

    /**
     * Makes dir exist and empty: creates it, or deletes the files inside.
     */
    public static void prepareDir(File dir) {
        if (dir == null)
            return;
        if (!dir.exists()) {
            // A missing directory is created and the method returns at once, since a new directory
            // is already empty; the mkdirs result is not checked.
            dir.mkdirs();
            return;
        }
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a directory or cannot be listed; then nothing is
        // deleted.
        if (files == null)
            return;
        for (File f : files) {
            // Subdirectories are emptied first because File.delete cannot remove a non-empty
            // directory; delete results are ignored.
            if (f.isDirectory())
                prepareDir(f);
            f.delete();
        }
    }

    public static void checkState(boolean expression) {
        // Thrown without a message.
        if (!expression)
            throw new IllegalStateException();
    }

    // ---------------------------------------------------------------- JSON, null-safe

    public static JsonObject getJsonObject(JsonObject obj, String key) {
        JsonElement e = obj == null ? null : obj.get(key);
        // A key that is absent, JSON null, or holds an array or primitive all give null, so
        // callers need only one null check.
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonArray getJsonArray(JsonObject obj, String key) {
        JsonElement e = obj == null ? null : obj.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    /**
     * The string value of key, null when absent or not a plain value.
     */
    public static String getJsonString(JsonObject obj, String key) {
        JsonElement e = obj == null ? null : obj.get(key);
        // Numbers and booleans come back as their text, so 5 gives "5" and true gives "true"; JSON
        // null is not a primitive, so it gives null.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    public static String getJsonString(JsonObject obj, String key, String def) {
        String s = getJsonString(obj, key);
        // Only null is replaced by def; an empty string is returned as is.
        return s == null ? def : s;
    }

    public static int getJsonInt(JsonObject obj, String key, int def) {
        JsonElement e = obj == null ? null : obj.get(key);
        try {
            // A number is truncated, so 3.7 gives 3. A string is parsed, so "12" gives 12, while
            // "3.7", "abc" or true throw NumberFormatException and fall back to def.
            return e != null && e.isJsonPrimitive() ? e.getAsInt() : def;
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    // ---------------------------------------------------------------- screen

    /**
     * Scales res so that the screen is designWidth dp wide.
     */
    public static void adaptWidth(Resources res, int designWidth) {
        DisplayMetrics dm = res.getDisplayMetrics();
        // Ratio of physical width to design width: 1920 px on a 960 design gives density 2.0 and
        // densityDpi 320.
        applyDensity(res, dm.widthPixels / (float) designWidth);
    }

    /**
     * Scales res so that the screen is designHeight dp high (in landscape, or the long side is
     * used as the width when !portrait and the screen stands).
     */
    public static void adaptHeight(Resources res, int designHeight, boolean portrait) {
        DisplayMetrics dm = res.getDisplayMetrics();
        // portrait picks the longer side, otherwise the shorter one. On 1920x1080 with
        // designHeight 1080, false gives 1080/1080 = 1.0 and true gives 1920/1080 ≈ 1.78.
        int h = portrait ? Math.max(dm.heightPixels, dm.widthPixels) : Math.min(dm.heightPixels, dm.widthPixels);
        applyDensity(res, h / (float) designHeight);
    }

    private static void applyDensity(Resources res, float density) {
        // A non-positive ratio, such as one from a negative design size, leaves the metrics
        // untouched.
        if (density <= 0)
            return;
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        dm.density = density;
        // Text scales with the new density times the user's font scale, using 1 when the
        // configuration reports none.
        dm.scaledDensity = density * (conf.fontScale > 0 ? conf.fontScale : 1f);
        // DENSITY_DEFAULT is 160, so density 1.5 becomes 240; the cast truncates any fraction.
        dm.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int getScreenWidth() {
        // Physical width in pixels, read from the system Resources rather than from a Resources
        // passed in.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Locale for a language tag such as "zh-CN" or "en"; "sys" or empty gives the system locale.
     */
    public static Locale getLocale(Context context, String tag) {
        if (TextUtils.isEmpty(tag) || "sys".equals(tag))
            return Resources.getSystem().getConfiguration().locale;
        // Underscores become hyphens, so "zh_CN" and "zh-CN" give the same Locale.
        return Locale.forLanguageTag(tag.replace('_', '-'));
    }

    /**
     * Direction of the swipe from e1 to e2: 1 up, 2 up-right, 3 right, 4 down-right, 5 down,
     * 6 down-left, 7 left, 8 up-left; 0 when the points are the same.
     */
    public static int getSwipeDirection(MotionEvent e1, MotionEvent e2) {
        if (e1 == null || e2 == null)
            return 0;
        float dx = e2.getX() - e1.getX();
        // Inverted because screen y grows downward, so a finger moving up gives a positive dy.
        float dy = e1.getY() - e2.getY();
        if (dx == 0 && dy == 0)
            return 0;
        double angle = Math.toDegrees(Math.atan2(dx, dy)); // 0 = up, 90 = right
        // atan2 returns -180..180; negative angles are moved to 180..360 so the modulo below stays
        // non-negative.
        if (angle < 0)
            angle += 360;
        // Adding 22.5 centres each 45° sector on its direction. dx 10, dy 10 gives 45°, (45 +
        // 22.5) / 45 = 1.5, so 2 (up-right); 350° wraps to 12.5 and gives 1 (up).
        return (int) (((angle + 22.5) % 360) / 45) + 1;
    }
}
