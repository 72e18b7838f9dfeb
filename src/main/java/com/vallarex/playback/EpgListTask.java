package com.vallarex.playback;

import com.renbevia.playback.PlaybackAct;

/**
 * Posted to the EPG list when focus comes down from the week strip: selects the first row.
 */
public class EpgListTask implements Runnable {
    public PlaybackAct act;

    public EpgListTask(PlaybackAct act) {
        this.act = act;
    }

    @Override
    public void run() {
        if (act == null || act.epgList == null || act.epgAdapter == null) {
            return;
        }
        act.epgList.setSelection(0);
    }
}
