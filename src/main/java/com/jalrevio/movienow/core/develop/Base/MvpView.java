/*
 * Contract a presenter calls to show a message and to toggle a loading indicator.
 */
package com.jalrevio.movienow.core.develop.Base;

public interface MvpView {
    void showMessage(String message);

    /**
     * 加载
     */
    void showLoading();

    /**
     * 隐藏加载
     */
    void hideLoading();
}
