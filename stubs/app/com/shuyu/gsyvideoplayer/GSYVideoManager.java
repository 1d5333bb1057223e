package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.List;

/**
 * Stand-in for the unserved GSYVideoPlayer's shared manager (com.shuyu.gsyvideoplayer):
 * takes the engine options; the stand-in engine decodes nothing, so none applies.
 */
public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
    }
}
