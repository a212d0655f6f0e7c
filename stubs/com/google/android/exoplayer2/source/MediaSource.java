// Stand-in for ExoPlayer 2.9's MediaSource (the library is not served): what the player plays.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /**
     * These getters are not in ExoPlayer's MediaSource.
     */
    Uri getUri();

    String getUserAgent();
}
