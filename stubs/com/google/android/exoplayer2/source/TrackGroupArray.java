// Stand-in for ExoPlayer 2.9's TrackGroupArray (the library is not served): a type for the
// listener only.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
