/*
 * Requests the chapter list of a film and hands it to FyChapterView's onChaptersLoaded. Unlike the
 * list presenters, it never shows the loading indicator itself; hideLoading is called only from
 * onComplete, and failure and error both report through showErr.
 */
package com.cynotro.movienow.Presenter;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.bean.FyChapterBean;
import com.jalrevio.movienow.model.DataModel;
import com.cynotro.movienow.Search.FyChapterView;

import java.util.List;

public class FyChapterPresenter extends BasePresenter<FyChapterView> {
    public void getData(String url,String filmId) {
        // url and filmId reach the model in that order, after a leading null; the model is found
        // by this class name.
        DataModel.<List<FyChapterBean>>request("com.cynotro.movienow.Model.FyChapterModel")
                .params(null, url,filmId)
                .execute(new BaseCallback<List<FyChapterBean>>() {
                    @Override
                    public void onSuccess(List<FyChapterBean> data) {

                        getView().onChaptersLoaded(data);
                    }

                    @Override
                    public void onFailure(String msg) {

                        getView().showErr(msg);
                    }


                    @Override
                    public void onError(String msg) {

                        getView().showErr(msg);
                    }

                    @Override
                    public void onComplete() {
                        getView().hideLoading();
                    }
                });

    }
}
