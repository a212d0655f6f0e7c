// Stand-in for ExoPlayer 2.9's AspectRatioFrameLayout (the library is not served): the resize mode
// PlayerView takes.
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_ZOOM = 4;
}
