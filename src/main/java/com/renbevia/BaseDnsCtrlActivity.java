package com.renbevia;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

/**
 * Base of the home screen: the DNS switch (stored with Utils.setDnsStatus, read back by
 * Utils.getDnsStatus), the auto-start setting, and the two hooks the run-once stop and destroy
 * of BaseActivity call: detachListeners and releaseResources.
 */
public class BaseDnsCtrlActivity extends BaseActivity {

    public static final String TAG = "BaseDnsCtrl";
    public static final String PREFS_NAME = "dns_ctrl";
    public static final String KEY_AUTO_START = "auto_start";

    /** DNS connection of this run: set by execDNS, cleared by disconnectDns */
    public boolean dnsConnected;

    public SharedPreferences dnsPrefs() {
        return getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void enableAutoStart(boolean enable) {
        dnsPrefs().edit().putBoolean(KEY_AUTO_START, enable).apply();
    }

    public void execDNS(boolean enable) {
        MLog.d(TAG, "execDNS " + enable);
        Utils.setDnsStatus(this, enable);
        dnsConnected = enable;
    }

    public void disconnectDns() {
        MLog.d(TAG, "disconnectDns");
        dnsConnected = false;
    }

    @Override
    public void onStopCleanup() {
        detachListeners();
    }

    @Override
    public void onDestroyCleanup() {
        releaseResources();
    }

    public void detachListeners() {
    }

    public void releaseResources() {
    }
}
