package com.cynotro.movienow.Search;

/**
 * Progress of MovieDetailModel resolving a chapter page to its play link.
 */
public interface SearchCallBack {
    void showProgressLoading();

    void playDirect(String url);

    void showPlayError(String err);
}
