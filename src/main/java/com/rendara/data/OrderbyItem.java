package com.rendara.data;

/**
 * One sort key of a request: field and direction ("asc" / "desc").
 */
public class OrderbyItem {
    public String field;
    public String dir;

    public OrderbyItem(String field, String dir) {
        this.field = field;
        this.dir = dir;
    }
}
