package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * Stand-in for the unserved ExoPlayer 2.9 player factory (com.google.android.exoplayer2):
 * makes a player that decodes nothing, so the renderers, track choice, buffering and DRM given
 * are not used.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
            DefaultTrackSelector trackSelector, DefaultLoadControl loadControl, DrmSessionManager drmSessionManager) {
        return new SimpleExoPlayer();
    }
}
