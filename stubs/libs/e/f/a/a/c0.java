// Stand-in for the video player library (not served by a registry here): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package e.f.a.a;

import android.os.Handler;
import android.os.Looper;

import e.f.a.a.k0.u.j;
import e.f.a.a.m0.c;
import e.f.a.a.p0.d_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in: the player. b_3 takes the media source and reports buffering (2), then ready (3) on
 * the main thread; stop reports idle (1). f, g, h are the extra output listener sets.
 */
public class c0 {
    public final b b_3 = new b();
    public final Set<Object> f = new HashSet<>();
    public final Set<Object> g = new HashSet<>();
    public final Set<Object> h = new HashSet<>();
    public final g_2 renderersFactory;
    public final c trackSelector;

    public c0(g_2 renderersFactory, c trackSelector, e_2 loadControl) {
        this.renderersFactory = renderersFactory;
        this.trackSelector = trackSelector;
    }

    /** playWhenReady. */
    public boolean k() {
        return b_3.playWhenReady;
    }

    /** Current window index. */
    public int p() {
        return b_3.window;
    }

    /** Current position in ms. */
    public long h() {
        return b_3.position;
    }

    public void release() {
        b_3.released = true;
        b_3.source = null;
        b_3.listeners.clear();
        b_3.handler.removeCallbacksAndMessages(null);
    }

    public static class b {
        public final List<x.a> listeners = new ArrayList<>();
        public final List<d_2> loggers = new ArrayList<>();
        public final Handler handler = new Handler(Looper.getMainLooper());
        public j source;
        public boolean playWhenReady;
        public int state = 1;
        public int window;
        public long position;
        public boolean released;

        public void a(x.a listener) {
            listeners.add(listener);
        }

        public void a(d_2 logger) {
            loggers.add(logger);
        }

        public void a(boolean playWhenReady) {
            this.playWhenReady = playWhenReady;
        }

        /** Seek to a window and position. */
        public void a(int window, long position) {
            this.window = window;
            this.position = position;
        }

        /** Takes the source: buffering now, ready once the main thread runs again. */
        public void a(final j source, boolean resetPosition, boolean resetState) {
            this.source = source;
            if (resetPosition) {
                window = 0;
                position = 0;
            }
            report(2);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (b.this.source == source && !released) {
                        report(3);
                    }
                }
            });
        }

        /** Stop; reset drops the source. */
        public void c(boolean reset) {
            if (reset) {
                source = null;
            }
            handler.removeCallbacksAndMessages(null);
            report(1);
        }

        public void report(int newState) {
            state = newState;
            for (x.a l : new ArrayList<>(listeners)) {
                l.a(playWhenReady, newState);
            }
        }
    }
}
