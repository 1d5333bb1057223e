package com.jalrevio.movienow.ui.chapter;

import com.jalrevio.movienow.bean.ChapterBean;

import java.util.List;

/**
 * 集数播放列表加载
 */
public interface ChapterLoadCallback {
    /**
     * 请求开始. Not onStart: ChapterActivity, which implements this, has the lifecycle method of
     * that name.
     */
    void onLoadStart();

    /**
     * 解析成功
     * @param chapters 集数列表
     */
    void onSuccess(List<ChapterBean> chapters);

    /**
     * 解析异常
     * @param msg 异常原因
     */
    void onError(String msg);
}
