package com.rendara.data;

/**
 * One filter of a request: field, operator ("like" with %..% or "in") and value.
 */
public class ConditionsItem {
    public String field;
    public String op;
    public String value;

    public ConditionsItem(String field, String op, String value) {
        this.field = field;
        this.op = op;
        this.value = value;
    }
}
