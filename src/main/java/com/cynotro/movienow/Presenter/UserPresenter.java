package com.cynotro.movienow.Presenter;

import com.cynotro.movienow.Base.BaseCallback;
import com.cynotro.movienow.Base.BasePresenter;
import com.cynotro.movienow.Home.MainView;
import com.cynotro.movienow.Model.DataModel;

/**
 * Requests user data as a single string and shows it in MainView.
 */
public class UserPresenter extends BasePresenter<MainView> {

    public void getData() {

        // This model lives in the Home package, not Model, and is named by a string. "normal" is
        // the only parameter passed after the leading null.
        DataModel.request("com.cynotro.movienow.Home.UserDataModel")
                .params(null, "normal")
                .execute(new BaseCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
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
