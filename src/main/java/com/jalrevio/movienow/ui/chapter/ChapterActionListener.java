package com.jalrevio.movienow.ui.chapter;

/**
 * 剧集列表触发
 */
public interface ChapterActionListener {
    /**
     * Closing the list, and a chapter url picked to play or download.
     */
    void onDismiss();
    void onPlay(String url);
    void onDownload(String url);
}
