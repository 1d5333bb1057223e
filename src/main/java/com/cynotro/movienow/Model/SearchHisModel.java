/*
 * Reads search history from the greenDAO-backed store and hands it straight to the callback within
 * execute, with no network step.
 */
package com.cynotro.movienow.Model;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModel;
import com.jalrevio.movienow.bean.SearchHistory;
import com.jalrevio.movienow.greendao.SearchHistoryDao;
import com.jalrevio.movienow.util.EntityManager;

import java.util.List;

/**
 * 加载最近的 30 条搜索记录
 */
public class SearchHisModel extends BaseModel<List<SearchHistory>> {
    @Override
    public void execute(BaseCallback<List<SearchHistory>> callback) {
        // Rows come newest first by Time, at most 30 of them; when the store holds fewer, the list
        // is shorter or empty.
        List<SearchHistory> list = EntityManager.getInstance().getSearchHistoryDao()
                .queryBuilder().limit(30).offset(0).orderDesc(SearchHistoryDao.Properties.Time).build().list();
        callback.onSuccess(list);


    }
}
