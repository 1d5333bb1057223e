package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * Stand-in for the unserved ExoPlayer 2.9 adaptive track selection
 * (com.google.android.exoplayer2.trackselection): with nothing decoded there are no tracks to
 * choose between.
 */
public class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
