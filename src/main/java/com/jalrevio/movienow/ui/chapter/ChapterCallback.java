package com.jalrevio.movienow.ui.chapter;

/**
 * 剧集列表触发
 */
public interface ChapterCallback {
    /**
     * MovieDetailModel's answers: onDismiss as the request starts, then onPlay with an error text
     * or onDownload with the play url found.
     */
    void onDismiss();
    void onPlay(String url);
    void onDownload(String url);
}
