/*
 * Chapter loading for the second search flow: the result list goes to V2ChapterView's
 * onChaptersLoaded, and failure and error both go to showErr. The loading indicator is hidden only
 * in onComplete, and the items are FyChapterBean objects.
 */
package com.cynotro.movienow.Presenter;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.bean.FyChapterBean;
import com.jalrevio.movienow.model.DataModel;
import com.cynotro.movienow.SearchV2.V2ChapterView;

import java.util.List;

/**
 * Loads the chapter list of a title on a site into V2ChapterView. path and from reach the model in
 * that order.
 */
public class V2ChapterPresenter extends BasePresenter<V2ChapterView> {
    public void getData(String path, String from) {
        // The model is resolved from this class-name string, with a null placed before path and
        // from. No showLoading call comes before the request.
        DataModel.<List<FyChapterBean>>request("com.jalrevio.movienow.model.V2ChapterModel")
                .params(null, path, from)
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
