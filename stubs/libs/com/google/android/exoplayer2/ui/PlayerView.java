// Stand-in for the video player library's view (not served by a registry here): a frame that
// holds the player; it draws no video and no controls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import e.f.a.a.c0;
import e.f.a.a.w;

public class PlayerView extends FrameLayout {
    public c0 player;
    public w preparer;
    public boolean useController;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setPlayer(c0 player) {
        this.player = player;
    }

    public void setPlaybackPreparer(w preparer) {
        this.preparer = preparer;
    }
}
