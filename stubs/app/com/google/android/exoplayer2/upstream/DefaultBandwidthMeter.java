package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for the unserved ExoPlayer 2.9 bandwidth meter
 * (com.google.android.exoplayer2.upstream): nothing is fetched, so nothing is measured.
 */
public class DefaultBandwidthMeter {
}
