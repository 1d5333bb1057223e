/*
 * Runs the developer screen's three requests. Each method first calls showLoading on the view,
 * then asks DataModel for a model named by its full class-name string and passes the context and
 * inputs through params and execute. It then maps the BaseCallback outcome onto the view. Success
 * data is cast to the type each caller expects: a String for the two fetches and a
 * SpannableStringBuilder for the search. Failures and errors both end in showMessage, and
 * onComplete calls hideLoading.
 */
package com.jalrevio.movienow.core.develop.Home;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.core.develop.Base.PresenterHolder;
import com.jalrevio.movienow.model.DataModel;

/**
 * Presenter
 * Model层：GetSpannerModel，HotDataModel，UserDataModel
 */
class DevMainPresenter extends PresenterHolder<DevMainView> {

    /**
     * The activity calls this only after checking isAttached. The model is named by a plain
     * string, so the compiler does not catch a rename or move of UserDataModel.
     */
    void loadUserData(Context context, String url) {
        getView().showLoading();
        // 加载用户数据
        DataModel.request("com.jalrevio.movienow.core.develop.Home.UserDataModel")
                .params(context, url)
                .execute(new BaseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The model must deliver a String here; any other type makes this cast
                        // throw ClassCastException inside the callback.
                        showUserData((String) data);
                    }

                    public void showUserData(String htmlText) {
                        getView().showResult(htmlText);
                    }

                    // onFailure and onError are handled the same way, so the view cannot tell them
                    // apart.
                    @Override
                    public void onFailure(String errMsg) {
                        getView().showMessage(errMsg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        getView().showMessage(errMsg);
                    }

                    @Override
                    public void onComplete() {
                        // 加载完毕后隐藏
                        getView().hideLoading();
                    }
                });
    }

    /**
     * The same as loadUserData except for the model class string; both end in showResult.
     */
    void loadHotData(Context context, String url) {
        getView().showLoading();
        // 通过HotDataModel加载数据
        DataModel.request("com.jalrevio.movienow.core.develop.Home.HotDataModel")
                .params(context, url)
                .execute(new BaseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        showHotData((String) data);
                    }

                    public void showHotData(String htmlText) {
                        getView().showResult(htmlText);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        getView().showMessage(errMsg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        getView().showMessage(errMsg);
                    }

                    @Override
                    public void onComplete() {
                        // 加载完毕后隐藏
                        getView().hideLoading();
                    }
                });
    }

    /**
     * Unlike the fetches, this passes three params: the context, the text to search in, and the
     * term to find.
     */
    void searchInPage(Context context, String htmlText, String text) {
        getView().showLoading();
        // 在文本中查找
        DataModel.request("com.jalrevio.movienow.core.develop.Home.GetSpannerModel")
                .params(context, htmlText, text)
                .execute(new BaseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The search model must return a SpannableStringBuilder. showHtml routes
                        // it through the activity's main-thread handler, which also dismisses the
                        // dialog, and onComplete hides it as well.
                        showSearchResult((SpannableStringBuilder) data);
                    }

                    public void showSearchResult(SpannableStringBuilder spannable) {
                        getView().showHtml(spannable);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        getView().showMessage(errMsg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        getView().showMessage(errMsg);
                    }

                    @Override
                    public void onComplete() {
                        // 加载完毕后隐藏
                        getView().hideLoading();
                    }
                });
    }
}
