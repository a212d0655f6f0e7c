// Stand-in for ExoPlayer 2.9's PlayerView (the library is not served): a frame holding the surface
// the player draws on; it has no controller to show.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    private final SurfaceView surfaceView;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The surface always fills the frame.
     */
    public void setResizeMode(int resizeMode) {
    }

    /**
     * There are no playback controls to show.
     */
    public void setUseController(boolean useController) {
    }

    public void setPlayer(Player player) {
        // Other players get no surface, unlike with ExoPlayer's PlayerView.
        if (player instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) player).setVideoSurfaceHolder(surfaceView.getHolder());
        }
    }
}
