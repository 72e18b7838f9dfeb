/*
 * Holds one process-wide set of device and app details, reached through Ins(), which builds the
 * instance lazily under a class lock. Callers fill the keys, host and flags through setters, while
 * checkHardware derives a hardware descriptor and the app's version name from a Context. release
 * drops the shared reference, so the next Ins() starts from default field values.
 */
package com.rendara.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.rendara.utils.Utils;

/**
 * Description:SDK挂接设备信息
 */
public class Dev {
    public static Dev ins;

    public static Dev Ins() {
        if (ins == null) {
            synchronized (Dev.class) {
                if (ins == null)
                    ins = new Dev();
            }
        }

        return ins;
    }

    public String appKey;
    public String appID;

    public int devType = 0;
    public String hardware;
    /**
     * Set by checkHardware to the package's versionName, not a numeric code; it stays null if that
     * lookup fails.
     */
    public String verCode;
    public boolean isShowTips;


    public String provider;

    public String contentTag;

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getVerCode() {
        return verCode;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String innerHost;

    public String getInnerHost() {
        return innerHost;
    }

    public void setInnerHost(String innerHost) {
        this.innerHost = innerHost;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    /**
     * MODEL-CPU-RAM-DISK-NET, plus the app's version name
     */
    public void checkHardware(Context context) {
        // Runs the lookups only while hardware is empty, so a value given through setHardware or
        // an earlier call is kept, and verCode is then left untouched.
        if (!TextUtils.isEmpty(hardware)) {
            return;
        }
        String cpuName = Utils.getCpuName();
        String memTotal = Utils.getTotalMemory(context);
        String diskTotal = Utils.getTotalDiskSpace(context);
        String netHardwareFlag = Utils.getNetHardwareFlag(context);

        // Joins five parts with hyphens; because a model name or another part may itself contain a
        // hyphen, the parts cannot be reliably split back apart by position.
        hardware = String.format("%s-%s-%s-%s-%s", Build.MODEL, cpuName, memTotal, diskTotal, netHardwareFlag);

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verCode = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public String getProvider() {
        return provider;
    }


    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getContentTag() {
        return contentTag;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public boolean isShowTips() {
        return isShowTips;
    }

    public void setShowTips(boolean showTips) {
        isShowTips = showTips;
    }

    public void release() {
        // Clears only the static reference; code still holding this object keeps its values, and
        // the next Ins() builds a fresh instance.
        ins = null;
    }
}
