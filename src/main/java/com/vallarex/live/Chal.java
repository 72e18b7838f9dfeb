package com.vallarex.live;

import android.text.TextUtils;

/**
 * A live channel. Two channels are equal when their names are equal (the catalog and the
 * favourites find channels by name).
 */
public class Chal {
    public int id;
    public String name;
    public String url;
    public String icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Chal && TextUtils.equals(name, ((Chal) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
