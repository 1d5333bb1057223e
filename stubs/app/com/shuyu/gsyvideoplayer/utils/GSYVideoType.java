package com.shuyu.gsyvideoplayer.utils;

/**
 * Stand-in for the unserved GSYVideoPlayer's render settings (com.shuyu.gsyvideoplayer.utils):
 * takes the scaling and decoder choices; a black surface with nothing decoded looks the same
 * under each.
 */
public class GSYVideoType {

    private GSYVideoType() {
    }

    public static void setShowType(int type) {
    }

    public static void enableMediaCodec() {
    }

    public static void enableMediaCodecTexture() {
    }
}
