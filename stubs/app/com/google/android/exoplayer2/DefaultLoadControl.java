package com.google.android.exoplayer2;

/**
 * Stand-in for the unserved ExoPlayer 2.9 load control (com.google.android.exoplayer2):
 * nothing is buffered, so the durations are not kept.
 */
public class DefaultLoadControl {

    DefaultLoadControl() {
    }

    public static final class Builder {

        /** Buffer durations in ms: minimum, maximum, before playback, and after a rebuffer. */
        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                int bufferForPlaybackAfterRebufferMs) {
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl();
        }
    }
}
