/*
 * Describes one app update entry whose identity is its package name. equals and hashCode compare
 * package names without regard to case, so collections treat entries for the same package as one,
 * whatever their url, tips or version.
 */
package com.rendara.data;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Description:应用市场更新实体
 */
public class UpdateApp {
    public int position;
    public String url;
    public String tips; //更新提示
    public String packageName; //包名
    public int verCode;


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UpdateApp) {
            String tmp = ((UpdateApp) obj).getPackageName();
            // Both names must be non-empty before the case-insensitive compare, so for example
            // com.a.app and COM.A.APP match.
            return !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(tmp) && packageName.equalsIgnoreCase(tmp);
        }

        // Any object that is not an UpdateApp falls back to identity comparison, which yields
        // false here.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: package names that differ only in case hash alike.
        return TextUtils.isEmpty(packageName) ? 0 : packageName.toLowerCase(Locale.ROOT).hashCode();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The version accessors read and write verCode despite their name.
     */
    public int getVersion() {
        return verCode;
    }

    public void setVersion(int version) {
        this.verCode = version;
    }

    @Override
    public String toString() {
        return String.format("[UpdateApp: position=%d url=%s tips=%s packageName=%s version=%d]",
                                position, url, tips, packageName, verCode);
    }
}
