/*
 * Fetches user data as a single string for the main screen and passes it to MainView.showData, or
 * sends the message to showErr on failure or error. The model receives null followed by the fixed
 * mode "normal". Every callback skips the view if it has detached.
 */
package com.jalrevio.movienow.presenter;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.model.DataModel;
import com.jalrevio.movienow.ui.home.MainView;

public class UserPresenter extends BasePresenter<MainView> {

    /**
     * Takes no input, and each call runs the model again.
     */
    public void getData(){
        DataModel.<String>request("com.jalrevio.movienow.model.UserDataModel")
                .params(null,"normal")
                .execute(new BaseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        if(isViewAttached()){
                            // The string is handed over as received, with no parsing here.
                            getView().showData(data);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        if(isViewAttached()){
                            getView().showErr(msg);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if(isViewAttached()){
                            getView().showErr(msg);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if(isViewAttached()){
                            getView().hideLoading();
                        }
                    }
                });
    }
}
