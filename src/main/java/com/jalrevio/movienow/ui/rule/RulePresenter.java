/*
 * Loads one page of shared rules through DataModel, which finds the model by its class name, and
 * forwards the outcome to the attached RuleView. Every callback checks isViewAttached first, so
 * results arriving after detachView are dropped.
 */
package com.jalrevio.movienow.ui.rule;

import android.content.Context;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.model.DataModel;
import com.jalrevio.movienow.ui.event.HomeMsgEvent;

import java.util.List;

public class RulePresenter extends BasePresenter<RuleView> {

  public void loadRules(Context context, int offset){
    getView().showLoading();
    // The page offset is passed as a string next to the context.
    DataModel.requestWithContext("com.jalrevio.movienow.model.RuleShareModel").params(context,""+offset).execute(new BaseCallback() {
      @Override
      public void onSuccess(Object o) {
        // The payload is cast without a check; any other result type fails here with a
        // ClassCastException.
        deliverRules((List<HomeMsgEvent>) o);
      }

      public void deliverRules(List<HomeMsgEvent> rules){
        if (isViewAttached()) {
          getView().hideLoading();
          getView().appendRules(rules);
        }
      }

      @Override
      public void onFailure(String msg) {
        if (isViewAttached()) {
          getView().hideLoading();
          getView().showErr(msg);
        }
      }

      @Override
      public void onError(String msg) {
        if (isViewAttached()) {
          getView().hideLoading();
          getView().showErr(msg);
        }
      }

      @Override
      public void onComplete() {
        if (isViewAttached()) {
          getView().hideLoading();
        }
      }
    });
  }
}
