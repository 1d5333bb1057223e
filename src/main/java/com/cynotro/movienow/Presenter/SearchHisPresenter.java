/*
 * Loads the stored search history and passes it to SearchHistoryView's onHistoryLoaded. Failure
 * and error are both reported through showErr, and the loading indicator is hidden in onComplete.
 */
package com.cynotro.movienow.Presenter;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.bean.SearchHistory;
import com.jalrevio.movienow.model.DataModel;
import com.cynotro.movienow.Views.SearchHistoryView;

import java.util.List;

public class SearchHisPresenter extends BasePresenter<SearchHistoryView> {
	
    public void getData() {
        // No arguments are passed besides the single null, and the model is chosen by this
        // class-name string.
        DataModel.<List<SearchHistory>>request("com.cynotro.movienow.Model.SearchHisModel")
                .params(null)
                .execute(new BaseCallback<List<SearchHistory>>() {
					
					@Override
					public void onSuccess(List<SearchHistory> data) {
						getView().onHistoryLoaded(data);
						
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
