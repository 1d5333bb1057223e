package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for the unserved ExoPlayer 2.9 track selector
 * (com.google.android.exoplayer2.trackselection): with nothing decoded there are no tracks to
 * select.
 */
public class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
