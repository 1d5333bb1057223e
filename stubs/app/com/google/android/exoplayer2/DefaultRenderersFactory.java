package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Stand-in for the unserved ExoPlayer 2.9 renderers factory (com.google.android.exoplayer2):
 * nothing is rendered, so the extension mode is not used.
 */
public class DefaultRenderersFactory {
    /** Use extension renderers where present. */
    public static final int EXTENSION_RENDERER_MODE_ON = 1;

    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }
}
