package com.cynotro.movienow.develop.Home;

import android.content.Context;
import android.text.SpannableStringBuilder;

/**
 * The HTML tool's screen as DevMainPresenter sees it.
 */
public interface DevMainView {
    void showLoading();

    void hideLoading();

    void showError(String msg);

    Context getContext();

    /**
     * A fetched page's text.
     */
    void showContent(String txtContent);

    /**
     * The shown text with the search term marked; may be called off the main thread.
     */
    void sendContent(SpannableStringBuilder sp);
}
