package com.cynotro.movienow.develop.Home;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.model.DataModel;

/**
 * Runs the HTML tool's requests through the developer models (page text, page source, marking a
 * term) and hands the results to the bound DevMainView, while one is attached.
 */
class DevMainPresenter {
    private DevMainView view;

    void attachView(DevMainView view) {
        this.view = view;
    }

    void detachView() {
        view = null;
    }

    boolean isViewAttached() {
        return view != null;
    }

    void getHtml(Context context, String url) {
        load(context, "com.jalrevio.movienow.core.develop.Home.UserDataModel", url);
    }

    void getHtmlSource(Context context, String url) {
        load(context, "com.jalrevio.movienow.core.develop.Home.HotDataModel", url);
    }

    private void load(Context context, String model, String url) {
        view.showLoading();
        DataModel.<String>request(model)
                .params(context, url)
                .execute(new ViewCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        if (isViewAttached()) view.showContent(data);
                    }
                });
    }

    /**
     * Marks every occurrence of text in htmlText.
     */
    void findText(Context context, String htmlText, String text) {
        view.showLoading();
        DataModel.<SpannableStringBuilder>request("com.jalrevio.movienow.core.develop.Home.GetSpannerModel")
                .params(context, htmlText, text)
                .execute(new ViewCallback<SpannableStringBuilder>() {
                    @Override
                    public void onSuccess(SpannableStringBuilder data) {
                        if (isViewAttached()) view.sendContent(data);
                    }
                });
    }

    /**
     * Hides the loading view when a request ends and shows its errors, while the view is attached.
     */
    private abstract class ViewCallback<T> implements BaseCallback<T> {
        @Override
        public void onComplete() {
            if (isViewAttached()) view.hideLoading();
        }

        @Override
        public void onError(String msg) {
            if (isViewAttached()) view.showError(msg);
        }

        @Override
        public void onFailure(String msg) {
            if (isViewAttached()) view.showError(msg);
        }
    }
}
