// Stand-in for ExoPlayer 2.9's TrackSelectionArray (the library is not served): a type for the
// listener only.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
