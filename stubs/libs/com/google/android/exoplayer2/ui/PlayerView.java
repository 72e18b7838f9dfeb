// Stand-in for the video player library's view (the app's own build of it, which no registry serves): a frame that
// holds the player; it draws no video and no controls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    public SimpleExoPlayer player;
    public PlaybackPreparer preparer;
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

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setPlaybackPreparer(PlaybackPreparer preparer) {
        this.preparer = preparer;
    }
}
