package com.google.android.exoplayer2;

/**
 * Stand-in for the unserved ExoPlayer 2.9 playback error
 * (com.google.android.exoplayer2.ExoPlaybackException): the error the ycj player stand-in reports.
 */
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
