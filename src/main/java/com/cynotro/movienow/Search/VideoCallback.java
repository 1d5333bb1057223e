package com.cynotro.movienow.Search;

/**
 * Progress of VideoDetailTool reading a play link out of a page loaded in a hidden WebView.
 */
public interface VideoCallback {
    void showVideoDialog();

    void setVideoPercent(int p);

    void playUrl(String url);

    void showParseError(String err);
}
