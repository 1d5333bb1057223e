/*
 * Reads recent search history from the greenDAO store, marks entries that match the
 * important-history list, and returns them as SearchHistoryUse objects. execute runs
 * synchronously: it queries the dao, loads the important list into a field, and then converts.
 * toUse copies each row and asks isImportant, which depends on that field already being filled.
 */
package com.jalrevio.movienow.model;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModelContext;
import com.jalrevio.movienow.bean.ImpHis;
import com.jalrevio.movienow.bean.SearchHistory;
import com.jalrevio.movienow.bean.SearchHistoryUse;
import com.jalrevio.movienow.greendao.SearchHistoryDao;
import com.jalrevio.movienow.ui.his.ImportantHisManager;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class SearchHisModel extends BaseModelContext<List<SearchHistoryUse>> {

    private List<ImpHis> importantHistories;

    @Override
    public void execute(BaseCallback<List<SearchHistoryUse>> callback) {
        // Newest first by Time, at most Helper.hisLimit rows, starting from the first.
        List<SearchHistory> histories = EntityManager.getInstance().getSearchHistoryDao().queryBuilder()
                .limit(Helper.hisLimit)
                .offset(0)
                .orderDesc(SearchHistoryDao.Properties.Time)
                .build()
                .list();
        // This must be loaded before toUse, because isImportant reads this field.
        importantHistories = ImportantHisManager.getInstance().getHistory(mContext);
        callback.onSuccess(toUse(histories));
    }

    private List<SearchHistoryUse> toUse(List<SearchHistory> his){
        List<SearchHistoryUse> historyUses = new ArrayList<>();
        for (SearchHistory history : his){
            SearchHistoryUse historyUse = new SearchHistoryUse();
            historyUse.setId(history.getId());
            historyUse.setChapterUrl(history.getChapterUrl());
            historyUse.setMovieInfoTitle(history.getMovieInfoTitle());
            historyUse.setMovieTitle(history.getMovieTitle());
            historyUse.setTime(history.getTime());
            historyUse.setImportant(isImportant(history.getMovieInfoTitle(),history.getMovieTitle(),history.getChapterUrl()));
            historyUses.add(historyUse);
        }
        return historyUses;
    }

    private boolean isImportant(String movieInfoTitle, String movieTitle, String chapterUrl) {
        // A null list means no entry is important.
        if(importantHistories == null){
            return false;
        }
        for (ImpHis his : importantHistories){
            // A match needs all three strings to be equal. They are compared with equals called on
            // the stored entry's values.
            if(his.getMITitle().equals(movieInfoTitle)&&
                    his.getMTitle().equals(movieTitle)&&
                    his.getCUrl().equals(chapterUrl)){
                return true;
            }
        }
        return false;
    }
}
