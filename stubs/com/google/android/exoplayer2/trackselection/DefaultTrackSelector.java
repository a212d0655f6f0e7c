// Stand-in for ExoPlayer 2.9's DefaultTrackSelector (the library is not served): MediaPlayer picks
// its own tracks, so the parameters change nothing.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder();
    }

    /**
     * Ignored here, unlike in ExoPlayer.
     */
    public void setParameters(Parameters parameters) {
    }

    public static final class Parameters {
    }

    public static final class ParametersBuilder {
        public Parameters build() {
            return new Parameters();
        }
    }
}
