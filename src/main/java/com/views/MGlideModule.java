/*
 * Replaces Glide's network loader for GlideUrl, so every picture is fetched synchronously through
 * the shared OkHttp client with the current session headers. registerComponents installs
 * HeaderLoaderFactory, whose HeaderLoader creates one HeaderFetcher per load. Each fetcher asks
 * currentHeaders for the header map, which is cached in static state and rebuilt only when it is
 * missing or active has been set. linkClient and context must be assigned from outside before
 * headers can be built; until then requests go out without session headers.
 */
package com.views;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.signature.ObjectKey;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import app.session.LinkClient;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Glide module (manifest meta-data "GlideModule") whose URL loader fetches pictures with the app's
 * OkHttp client (OKHttpUtils, mapUrl) and the session's request headers (LinkClient.buildInnerHeaders). The headers are built once
 * and rebuilt after the session reports a new token (active).
 */
public class MGlideModule implements GlideModule {

    public static final String TAG = "MGlideModule";

    public static LinkClient linkClient;
    public static Context context;
    public static HeaderLoaderFactory loaderFactory;
    public static OkHttpClient httpClient;
    /** true: the session headers changed and are rebuilt on the next request */
    public static volatile boolean active;
    /**
     * Cached result of buildInnerHeaders, shared by all fetchers; null until the first build.
     */
    public static Map<?, ?> headers;

    public static void setActive(boolean value) {
        active = value;
    }

    /**
     * synchronized, so parallel fetchers rebuild at most once per change. While linkClient or
     * context is null, the cached map (possibly null) is returned and active stays set, so the
     * rebuild happens on the first request after both are assigned.
     */
    public static synchronized Map<?, ?> currentHeaders() {
        LinkClient client = linkClient;
        if ((active || null == headers) && null != client && null != context) {
            headers = client.buildInnerHeaders(context, false);
            active = false;
        }
        return headers;
    }

    @Override
    public void applyOptions(@NonNull Context ctx, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context ctx, @NonNull Glide glide, @NonNull Registry registry) {
        if (null == httpClient) {
            // Reuses a client already assigned from outside; otherwise takes the shared
            // OKHttpUtils client.
            httpClient = OKHttpUtils.getIns().client;
        }
        loaderFactory = new HeaderLoaderFactory();
        // replace removes Glide's default GlideUrl loaders, so all GlideUrl loads go through
        // HeaderLoader.
        registry.replace(GlideUrl.class, InputStream.class, loaderFactory);
    }

    /**
     * Session listener: a new token marks the headers for rebuilding.
     */
    public static class ImageActListener extends OnSimpleActListener {

        public MGlideModule module;

        public ImageActListener(MGlideModule module) {
            this.module = module;
        }

        @Override
        public void onToken() {
            // Sets the static flag, which affects every fetcher whichever module the listener
            // holds.
            setActive(true);
        }
    }

    public static class HeaderLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new HeaderLoader();
        }

        @Override
        public void teardown() {
        }
    }

    public static class HeaderLoader implements ModelLoader<GlideUrl, InputStream> {

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height,
                                                   @NonNull Options options) {
            // The cache key is the URL string alone, so a picture cached under old headers is
            // reused after a token change.
            return new LoadData<>(new ObjectKey(url.toStringUrl()), new HeaderFetcher(url));
        }

        @Override
        public boolean handles(@NonNull GlideUrl url) {
            // Claims every GlideUrl, leaving no fallback loader.
            return true;
        }
    }

    public static class HeaderFetcher implements DataFetcher<InputStream> {

        public GlideUrl url;
        public volatile Call call;
        public Response response;

        public HeaderFetcher(GlideUrl url) {
            this.url = url;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // Falls back to the shared client when registerComponents has not stored one.
            OkHttpClient client = null == httpClient ? OKHttpUtils.getIns().client : httpClient;
            // The URL passes through mapUrl first, so the requested address may differ from the
            // GlideUrl string that forms the cache key.
            Request.Builder builder = new Request.Builder().url(OKHttpUtils.mapUrl(url.toStringUrl()));
            Map<?, ?> map = currentHeaders();
            if (null != map) {
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    // header replaces any earlier value under the same name; keys and values are
                    // turned into text with String.valueOf.
                    builder.header(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            try {
                call = client.newCall(builder.build());
                // execute blocks the calling thread; Glide runs fetchers off the main thread.
                response = call.execute();
                if (!response.isSuccessful() || null == response.body()) {
                    // Non-2xx answers report the status message and code; the response stays open
                    // until cleanup closes it.
                    callback.onLoadFailed(new HttpException(response.message(), response.code()));
                    return;
                }
                // The stream belongs to the response and stays readable until cleanup closes it.
                callback.onDataReady(response.body().byteStream());
            } catch (IOException e) {
                MLog.d(TAG, "load " + url + " " + e);
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            if (null != response) {
                response.close();
            }
        }

        @Override
        public void cancel() {
            // Local copy of the volatile field, since cancel may run on another thread while
            // loadData assigns call.
            Call c = call;
            if (null != c) {
                c.cancel();
            }
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // REMOTE tells Glide the bytes came over the network, which it weighs when choosing
            // what to cache on disk.
            return DataSource.REMOTE;
        }
    }
}
