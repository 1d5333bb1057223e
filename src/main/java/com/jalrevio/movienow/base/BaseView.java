/*
 * Screen contract for showing loading, errors and toasts and supplying a context.
 */
package com.jalrevio.movienow.base;

import android.content.Context;

public interface BaseView {

    void showLoading();

    void hideLoading();

    void showErr(String error);

    void showToast(String msg);

    Context getViewContext();
}
