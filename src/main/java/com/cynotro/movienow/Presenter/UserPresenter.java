/*
 * Fetches the user data as a single string and shows it in MainView through showData. Failure and
 * error share showErr, and hideLoading runs only from onComplete; this presenter never shows the
 * loading indicator itself.
 */
package com.cynotro.movienow.Presenter;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.ui.home.MainView;
import com.jalrevio.movienow.model.DataModel;

public class UserPresenter extends BasePresenter<MainView> {

    public void getData() {

        // The model is named by a string. "normal" is the only parameter passed after the
        // leading null.
        DataModel.<String>request("com.jalrevio.movienow.model.UserDataModel")
                .params(null, "normal")
                .execute(new BaseCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
                        // The string from the model goes straight to the view.
                        getView().showData(data);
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
