package com.vallarex.playback;

import com.renbevia.playback.PlaybackAct;

/**
 * Posted to the week strip after its dates are set (setDatas notifies nothing): shows them and
 * marks the selected day.
 */
public class WeekListRunner implements Runnable {
    public PlaybackAct act;

    public WeekListRunner(PlaybackAct act) {
        this.act = act;
    }

    @Override
    public void run() {
        if (act == null || act.weekAdapter == null) {
            return;
        }
        act.weekAdapter.notifyDataSetChanged();
        act.weekAdapter.markCurDate(act.weekAdapter.getWeekSelIndex());
    }
}
