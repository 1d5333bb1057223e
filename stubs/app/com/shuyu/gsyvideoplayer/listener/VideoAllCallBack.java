package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for the unserved GSYVideoPlayer's playback callback
 * (com.shuyu.gsyvideoplayer.listener): the three events the player screen handles.
 */
public interface VideoAllCallBack {
    void onPrepared(String url, Object... objects);

    void onPlayError(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);
}
