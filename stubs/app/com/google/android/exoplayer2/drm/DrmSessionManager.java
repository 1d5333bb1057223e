package com.google.android.exoplayer2.drm;

/**
 * Stand-in for the unserved ExoPlayer 2.9 DRM session manager type
 * (com.google.android.exoplayer2.drm): callers pass none (null).
 */
public interface DrmSessionManager {
}
