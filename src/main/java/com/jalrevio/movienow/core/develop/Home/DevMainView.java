package com.jalrevio.movienow.core.develop.Home;

import android.text.SpannableStringBuilder;

import com.jalrevio.movienow.core.develop.Base.MvpView;

/**
 * View接口
 */
public interface DevMainView extends MvpView {

    /**
     * 展示数据结果
     *
     * @param htmlText html文本
     */
    void showResult(String htmlText);

    /**
     * 展示查找结果
     *
     * @param html 标记后的文本
     */
    void showHtml(SpannableStringBuilder html);
}
