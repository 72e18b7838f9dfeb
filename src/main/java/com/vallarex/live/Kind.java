package com.vallarex.live;

import android.text.TextUtils;

/** A live channel kind; two kinds are equal when their names are equal. */
public class Kind {
    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Kind && TextUtils.equals(name, ((Kind) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
