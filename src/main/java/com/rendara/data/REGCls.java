package com.rendara.data;

/**
 * One request to the backend: method id, interface version, company id, app key and the
 * parameters. LinkClient sends it as JSON (Gson, Params fields up to version 1.6, nulls left out).
 */
public class REGCls {
    public String method;
    public String ver;
    public String comId;
    public String key;
    public Params params = new Params();

    public REGCls(String method, String ver, String comId, String key) {
        this.method = method;
        this.ver = ver;
        this.comId = comId;
        this.key = key;
    }

    public Params getParams() {
        return params;
    }

    public String getMethod() {
        return method;
    }
}
