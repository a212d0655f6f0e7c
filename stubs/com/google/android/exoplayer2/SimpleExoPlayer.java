// Stand-in for ExoPlayer 2.9's SimpleExoPlayer (the library is not served): it hands the playback
// to Android's own MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays media through Android's MediaPlayer, unlike the real SimpleExoPlayer, which uses its own
 * renderers. MediaPlayer's prepared, completion and error callbacks become Player state changes
 * and errors for the listeners.
 */
public class SimpleExoPlayer implements Player, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;

    SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    public void prepare(MediaSource mediaSource) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", mediaSource.getUserAgent());
            mediaPlayer.setDataSource(context, mediaSource.getUri(), headers);
            setState(STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (final Exception e) {
            // Like every player event, the error reaches the listeners later on the main looper.
            new Handler(Looper.getMainLooper()).post(() -> onError(new ExoPlaybackException(e)));
        }
    }

    /**
     * Where the video is drawn; PlayerView hands in its surface.
     */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void seekToDefaultPosition() {
        // Seeks only once prepared, whereas the real player accepts a seek in any state.
        if (state == STATE_READY || state == STATE_ENDED) {
            mediaPlayer.seekTo(0);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (state == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public long getDuration() {
        // Gives 0 before preparing, where the real player gives C.TIME_UNSET.
        return state == STATE_READY || state == STATE_ENDED ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void release() {
        listeners.clear();
        mediaPlayer.release();
        state = STATE_IDLE;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (playWhenReady) {
            mediaPlayer.start();
        }
        setState(STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onError(new ExoPlaybackException(new IllegalStateException("MediaPlayer error " + what + "/" + extra)));
        return true;
    }

    private void onError(ExoPlaybackException error) {
        setState(STATE_IDLE);
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerError(error);
        }
    }

    private void setState(int state) {
        this.state = state;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
