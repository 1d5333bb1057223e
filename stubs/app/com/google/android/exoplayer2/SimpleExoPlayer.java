package com.google.android.exoplayer2;

/**
 * Stand-in for the unserved ExoPlayer 2.9 player (com.google.android.exoplayer2): made by
 * {@link ExoPlayerFactory}, it decodes nothing; the ycj player stand-in plays on the ijkplayer
 * stand-in instead.
 */
public class SimpleExoPlayer {

    SimpleExoPlayer() {
    }
}
