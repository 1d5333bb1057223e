/*
 * Holds the bound view; getView returns null before attach and after detach, so check isAttached
 * before using it.
 */
package com.jalrevio.movienow.core.develop.Base;

public class PresenterHolder<V extends MvpView> {
    private V view;

    /**
     * 绑定IView
     */
    public void attach(V view) {
        this.view = view;
    }

    /**
     * 解除绑定
     */
    public void detach() {
        this.view = null;
    }

    /**
     * 是否已绑定
     */
    public boolean isAttached() {
        return this.view != null;
    }

    public V getView() {
        return this.view;
    }

}
