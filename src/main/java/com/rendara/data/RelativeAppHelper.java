/*
 * Keeps a shared, duplicate-free list of app identifiers behind the lazily built Ins() singleton.
 * Every change goes through synchronized methods. release empties the list and drops the instance,
 * so the next Ins() starts with a new empty list.
 */
package com.rendara.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:平行app辅助
 */
public class RelativeAppHelper {
    public static RelativeAppHelper ins;
    public static RelativeAppHelper Ins() {
        if (ins == null) {
            synchronized (RelativeAppHelper.class) {
                if (ins == null)
                    ins = new RelativeAppHelper();
            }
        }

        return ins;
    }

    public List<String> relativeApps = new ArrayList<>();

    /**
     * Returns the live list itself rather than a copy, and returns null after release.
     */
    public List<String> getRelativeApps() {return relativeApps;}

    public synchronized void reg(String app) {
        if (TextUtils.isEmpty(app)) return;

        if (relativeApps == null) return;

        // contains scans the list, so registering the same name twice leaves a single entry.
        if (!relativeApps.contains(app))
            relativeApps.add(app);
    }

    public synchronized void regs(List<String> apps) {
        if (apps == null || apps.isEmpty()) return;

        for (String app : apps) {
            reg(app);
        }
    }

    public synchronized void unReg(String app) {
        if (TextUtils.isEmpty(app)) return;

        if (relativeApps == null) return;

        relativeApps.remove(app);
    }

    public synchronized void reset() {
        if (relativeApps != null)
            relativeApps.clear();
    }

    public synchronized void release() {
        if (relativeApps != null) {
            relativeApps.clear();
            relativeApps = null;
        }
        ins = null;
    }
}
