package com.renbevia.live;

import android.os.Bundle;

import com.renbevia.taltenia.TalteNiaAct;

import app.live.ActManager;
import app.live.catalog.ChalCatalog;
import app.live.catalog.ChalCatalogFallback;

/**
 * The live TV screen: TalteNiaAct's player screen without the PIN, loading its channels through
 * ChalCatalogFallback (method 1-1-4). When a load is over, the fallback's lists and start
 * positions are handed to the screen's catalog before the screen hears of it.
 */
public class LiveAct extends TalteNiaAct {
    public ChalCatalogFallback fallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fallback = new ChalCatalogFallback();
        // Replaces the listener TalteNiaAct registered; onStart and onStopCleanup use the field.
        acter.delActListener(mOnActListener);
        mOnActListener.activity = null;
        mOnActListener = new FallbackActListener(this);
        acter.addActListener(mOnActListener);
        // No PIN here: the dialog goes and the screen goes on as after a right PIN.
        psDialog.dismiss();
        handlePs(true);
    }

    @Override
    public void onDestroyCleanup() {
        if (fallback != null) {
            fallback.cancelTasks();
            fallback = null;
        }
        super.onDestroyCleanup();
    }

    public static class FallbackActListener extends ActListener {

        public FallbackActListener(LiveAct obj) {
            super(obj);
        }

        @Override
        public void onAct(boolean state, String info) {
            if (activity == null || !state) {
                super.onAct(state, info);
                return;
            }
            refreshPlayInfo(activity);
            ChalCatalogFallback fallback = ((LiveAct) activity).fallback;
            activity.liveHelper.loaded.set(false);
            fallback.loaded.set(false);
            fallback.cancelTasks();
            fallback.future = ActManager.getInstance().submitTask(fallback.task = new ChalCatalogFallback.FallbackScanTask(fallback, true));
        }

        @Override
        public void onGetDataOver() {
            LiveAct act = (LiveAct) activity;
            ChalCatalogFallback from = act == null ? null : act.fallback;
            ChalCatalog to = act == null ? null : act.liveHelper;
            if (from != null && to != null && from.kinds != null) {
                to.kinds = from.kinds;
                to.chalsByKey = from.chalsByKey;
                to.total = from.total;
                to.channelId = from.channelId;
                to.chalTarget = from.chalTarget;
                to.chalCount = from.chalCount;
                to.kindId = from.kindId;
                to.kindCount = from.kindCount;
                to.defaultKindIndex = from.defaultKindIndex;
                to.loaded.set(from.isLoaded());
            }
            super.onGetDataOver();
        }
    }
}
