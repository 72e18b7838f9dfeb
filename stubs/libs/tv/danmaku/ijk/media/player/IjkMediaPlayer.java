/*
 * Mimics the ijkplayer player with a simulated clock over a fetched playlist, not native decoding,
 * so its native hooks, options and surface calls do nothing here.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ijkplayer library's player (a device: not rebuilt, no native library, draws
 * nothing). prepareAsync reads its input (the data source, with the given headers) on a worker
 * thread: an HLS playlist (#EXTM3U) prepares, its #EXTINF lengths give the duration (0 for a live
 * list without #EXT-X-ENDLIST); an unreadable input or another format reports an error. Positions
 * follow the clock while started; the end of a finite input reports completion. Listeners are
 * called on the main thread. Like the app's requests, the input's scheme/host/port go to the
 * "flashtv.backend" setting when it is set.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final Map<String, Long> options = new HashMap<>();

    private String path;
    private Map<String, String> headers;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private volatile boolean released;
    private boolean prepared, playing, rendered;
    private long duration, basePos, startedAt;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            basePos = duration;
            playing = false;
            if (completionListener != null) {
                completionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    /**
     * Empty in this stub; the library's version loads its native libraries once per process,
     * through the given loader or a default one when it is null.
     */
    public static void loadLibrariesOnce(IjkLibLoader loader) {
    }

    /**
     * The library calls into native profiling code here and in native_profileEnd; both are no-ops
     * in this stub.
     */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /**
     * The category is ignored, while the library passes it with the name to native code; here
     * values are kept by name only, so one name set under two categories overwrites itself.
     */
    public void setOption(int category, String name, long value) {
        options.put(name, value);
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        this.path = path;
        this.headers = headers == null ? null : new HashMap<>(headers);
    }

    @Override
    public void prepareAsync() {
        final String src = path;
        final Map<String, String> hdrs = headers;
        new Thread(() -> {
            long dur = 0;
            int err = 0;
            try {
                URL url = new URL(src);
                String backend = System.getProperty("flashtv.backend");
                if (backend != null && !backend.isEmpty()) {
                    URL to = new URL(backend);
                    url = new URL(to.getProtocol(), to.getHost(), to.getPort(), url.getFile());
                }
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                if (hdrs != null) {
                    for (Map.Entry<String, String> e : hdrs.entrySet()) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
                if (conn.getResponseCode() / 100 != 2) {
                    throw new java.io.IOException("HTTP " + conn.getResponseCode());
                }
                try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                    String line = in.readLine();
                    if (line == null || !line.trim().startsWith("#EXTM3U")) {
                        err = MEDIA_ERROR_UNSUPPORTED;
                    } else {
                        double secs = 0;
                        boolean ended = false;
                        while ((line = in.readLine()) != null) {
                            line = line.trim();
                            if (line.startsWith("#EXTINF:")) {
                                int comma = line.indexOf(',');
                                secs += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma));
                            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                                ended = true;
                            }
                        }
                        dur = ended ? (long) (secs * 1000) : 0;
                    }
                }
            } catch (Exception e) {
                err = MEDIA_ERROR_IO;
            }
            final long d = dur;
            final int error = err;
            MAIN.post(() -> {
                if (released) {
                    return;
                }
                if (error != 0) {
                    if (errorListener != null) {
                        errorListener.onError(this, error, 0);
                    }
                    return;
                }
                prepared = true;
                duration = d;
                if (basePos > d && d > 0) {
                    basePos = d;
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(this);
                }
            });
        }, "ijk-standin").start();
    }

    @Override
    public void start() {
        if (!prepared || playing || released) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!rendered) {
            rendered = true;
            MAIN.post(() -> {
                if (!released && infoListener != null) {
                    infoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        }
    }

    private void scheduleCompletion() {
        MAIN.removeCallbacks(completion);
        if (playing && duration > 0) {
            MAIN.postDelayed(completion, Math.max(0, duration - basePos));
        }
    }

    @Override
    public void pause() {
        basePos = getCurrentPosition();
        playing = false;
        MAIN.removeCallbacks(completion);
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void release() {
        released = true;
        stop();
        preparedListener = null;
        completionListener = null;
        infoListener = null;
        errorListener = null;
    }

    @Override
    public void seekTo(long msec) {
        basePos = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return basePos;
        }
        long pos = basePos + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(pos, duration) : pos;
    }

    /**
     * Ignored here; the library hands the surface to its native renderer, so this stub never draws
     * to it.
     */
    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void freeHeader() {
        headers = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }
}
