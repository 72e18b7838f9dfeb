package com.rendara.utils;

import java.util.Arrays;
import java.util.List;

/**
 * The data hosts (streams, catch-up, EPG, VOD streams and pictures), without a trailing "/".
 * switchNextDataHost moves to the next data host after a failure; the VOD host follows it.
 */
public class HostUtil {
    public static HostUtil ins;

    public static HostUtil Ins() {
        if (ins == null) {
            synchronized (HostUtil.class) {
                if (ins == null)
                    ins = new HostUtil();
            }
        }
        return ins;
    }

    public List<String> dataHosts = Arrays.asList(
            "http://data1.streaming.example",
            "http://data2.streaming.example",
            "http://data3.streaming.example");
    public int curIndex = 0;

    public synchronized String getCurDataHost() {
        return dataHosts.get(curIndex % dataHosts.size());
    }

    public synchronized String switchNextDataHost() {
        curIndex = (curIndex + 1) % dataHosts.size();
        MLog.d("HostUtil", "data host -> " + dataHosts.get(curIndex));
        return dataHosts.get(curIndex);
    }

    public String getCurVodHost() {
        return getCurDataHost();
    }

    public void release() {
        ins = null;
    }
}
