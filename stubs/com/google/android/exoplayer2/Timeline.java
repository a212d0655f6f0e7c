// Stand-in for ExoPlayer 2.9's Timeline (the library is not served): a type for the listener only.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
