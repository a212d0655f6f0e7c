// Stand-in for ExoPlayer 2.9's PlaybackParameters (the library is not served): a type for the
// listener only.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
