package com.vallarex.playback;

import com.renbevia.playback.PlaybackAct;

/**
 * Posted to the channel list: selects the selected channel's row and gives the list focus.
 */
public class ChalListTask implements Runnable {
    public PlaybackAct act;

    public ChalListTask(PlaybackAct act) {
        this.act = act;
    }

    @Override
    public void run() {
        if (act == null || act.chalList == null || act.chalAdapter == null) {
            return;
        }
        act.chalList.setSelection(act.chalAdapter.getSelChalIndex());
        act.chalList.requestFocus();
    }
}
