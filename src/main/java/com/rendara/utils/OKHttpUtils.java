package com.rendara.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Every HTTP request of the app goes through here. The system property "flashtv.backend"
 * (e.g. http://127.0.0.1:8080), when set, sends every request to that server instead of the host
 * written in the URL (path and query kept): the URLs in the code stay as they are.
 */
public class OKHttpUtils {
    public static final String TAG = "OKHttpUtils";
    public static final String BACKEND_PROPERTY = "flashtv.backend";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static OKHttpUtils ins;

    public static OKHttpUtils getIns() {
        if (ins == null) {
            synchronized (OKHttpUtils.class) {
                if (ins == null)
                    ins = new OKHttpUtils();
            }
        }
        return ins;
    }

    public OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * url with scheme, host and port replaced by the "flashtv.backend" setting when it is set.
     */
    public static String mapUrl(String url) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        HttpUrl src = url == null ? null : HttpUrl.parse(url);
        HttpUrl dst = TextUtils.isEmpty(backend) ? null : HttpUrl.parse(backend);
        if (src == null || dst == null)
            return url;
        return src.newBuilder().scheme(dst.scheme()).host(dst.host()).port(dst.port()).build().toString();
    }

    /**
     * GET url; the body text, null on failure or a non-2xx answer.
     */
    public String getUrlStr(String url, Map<String, String> headers) {
        return getJsonUrlStr(url, headers, null);
    }

    /**
     * GET url, or POST json to it when json is not null; the body text, null on failure.
     */
    public String getJsonUrlStr(String url, Map<String, String> headers, String json) {
        Request.Builder rb;
        try {
            rb = new Request.Builder().url(mapUrl(url));
        } catch (Exception e) {
            MLog.e(TAG, "bad url " + url);
            return null;
        }
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getKey() != null && h.getValue() != null)
                    rb.header(h.getKey(), h.getValue());
            }
        }
        if (json != null)
            rb.post(RequestBody.create(JSON, json));
        try (Response resp = client.newCall(rb.build()).execute()) {
            if (!resp.isSuccessful() || resp.body() == null)
                return null;
            return resp.body().string();
        } catch (Exception e) {
            MLog.d(TAG, "request " + url + " " + e);
            return null;
        }
    }

    /**
     * Downloads url into file; the byte count, -1 on failure.
     */
    public long download(String url, Map<String, String> headers, File file) {
        Request.Builder rb = new Request.Builder().url(mapUrl(url));
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet())
                rb.header(h.getKey(), h.getValue());
        }
        try (Response resp = client.newCall(rb.build()).execute()) {
            if (!resp.isSuccessful() || resp.body() == null)
                return -1;
            long total = 0;
            byte[] buf = new byte[8192];
            try (InputStream in = resp.body().byteStream();
                 FileOutputStream out = file == null ? null : new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (out != null)
                        out.write(buf, 0, n);
                    total += n;
                }
            }
            return total;
        } catch (Exception e) {
            MLog.d(TAG, "download " + url + " " + e);
            return -1;
        }
    }

    public void release() {
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        ins = null;
    }
}
