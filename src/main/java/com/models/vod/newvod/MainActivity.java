package com.models.vod.newvod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.android.flashTV51.R;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.MLog;
import com.renbevia.BaseActivity;

import app.event.EventBus;
import app.live.ActManager;
import app.vod.core.detail.MovieDetailFragment;
import app.vod.detail.HotMoviesFragment;
import app.vod.detail.MainFragment;
import app.vod.detail.VodSearchFragment;

/**
 * VOD host. The extra under load_datas chooses the first screen: none opens the catalogue, the
 * search kind (kid 2147483645) the search, the hot head kind (pid 2147483646) the hot movies, any
 * other kind the catalogue on that kind, a movie its detail screen. When the session is not
 * activated, the info goes back to home under INFO_KEY and this screen closes.
 */
public class MainActivity extends BaseActivity {
    public static final String TAG = "VOD/Main";

    public ActManager actManager;
    public ActListener actListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_activity_main);
        MLog.d(TAG, "onCreate " + this);

        Parcelable extra = getIntent().getParcelableExtra(getString(R.string.load_datas));
        Fragment first;
        if (extra instanceof VODMovie) {
            first = MovieDetailFragment.newInstance(this, (VODMovie) extra);
        } else if (extra instanceof VODKind) {
            VODKind kind = (VODKind) extra;
            if (kind.getKid() == 2147483645) {
                first = new VodSearchFragment();
            } else if (kind.getPid() == 2147483646) {
                first = new HotMoviesFragment(kind);
            } else {
                first = new MainFragment(kind);
            }
        } else {
            first = new MainFragment(null);
        }
        changeFragment(first);

        actManager = ActManager.getInstance();
        actListener = new ActListener(this);
    }

    public static class ActListener extends OnSimpleActListener {
        public MainActivity activity;

        public ActListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAct(boolean succ, String info) {
            MLog.d(TAG, "onAct " + succ);
            if (activity == null || succ) {
                return;
            }
            activity.runOnUiThread(() -> {
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("INFO_KEY", info);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        actManager.addActListener(actListener);
        // The activation state is replayed on every start, so a session that is not activated
        // goes straight back to home.
        if (!actManager.isActivated()) {
            actListener.onAct(false, "");
        }
    }

    @Override
    public void onStopCleanup() {
        actManager.delActListener(actListener);
    }

    @Override
    public void onDestroyCleanup() {
        actManager.delActListener(actListener);
        actListener.activity = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the last screen leaves; otherwise it pops the top screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && EventBus.getInstance().count <= 1) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
