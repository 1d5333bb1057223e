/*
 * Lists saved search history and reopens a chosen entry in ChapterActivity. initView attaches a
 * SearchHisPresenter to this view, processLogic asks it for data while attached, and
 * onHistoryLoaded builds the list and its click handler. A click looks up the source by the title
 * stored with the entry, rebuilds a MovieInfoUse from it and passes it along with the saved
 * chapter URL and movie title. The clear button empties the history table and the list on screen.
 */
package com.cynotro.movienow.Search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchHistory;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.cynotro.movienow.Presenter.SearchHisPresenter;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.ToastMgr;
import com.cynotro.movienow.Views.HistoryAdapter;
import com.cynotro.movienow.Views.SearchHistoryView;

import java.util.List;

public class SearchHistoryActivity extends BaseActivity implements View.OnClickListener, SearchHistoryView {

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private SearchHisPresenter presenter;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_his);
    }

    @Override
    protected void initView() {
        presenter = new SearchHisPresenter();
        presenter.attachView(this);
        findView(R.id.search_his_back).setOnClickListener(this);
        findView(R.id.search_his_clear).setOnClickListener(this);
        recyclerView = findView(R.id.search_his_recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if (presenter.isViewAttached()) {
            presenter.getData();
            showLoading();
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showErr(String msg) {
        hideLoading();
        DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), msg);
    }

    @Override
    public Context getViewContext() {
        return this;
    }


    @Override
    public void onHistoryLoaded(List<SearchHistory> histories) {
        hideLoading();
        // A null list means no data and only shows a toast; an empty list still gets an adapter
        // with no rows.
        if (histories == null) {
            ToastMgr.toastShortBottomCenter(getContext(), "没有相关数据");
        } else {
            if (presenter.isViewAttached()) {
                // The adapter is made only once; a later load leaves the first list and its
                // adapter in place, and clicks index into that first list.
                if (adapter == null) {
                    adapter = new HistoryAdapter(getContext(), histories);
                    adapter.setOnItemClickListener(new HistoryAdapter.ItemClickListener() {
                        @Override
                        public void onClick(View view, int pos) {
                            openHistoryChapter(histories.get(pos));
                        }
                    });
                    recyclerView.setAdapter(adapter);
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching after super.onDestroy releases the presenter's link to this finished screen.
        presenter.detachView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_his_back:
                finish();
                break;
            case R.id.search_his_clear:
                // The history table is emptied even when nothing was loaded; the toast appears
                // only when an adapter exists and clearItems reports true.
                EntityManager.getInstance().getSearchHistoryDao().deleteAll();
                if (adapter != null && adapter.clearItems()) {
                    ToastMgr.toastShortCenter(getContext(), "已清空历史记录");
                }
                break;
        }
    }


    /**
     * Reopens a history entry with the same three extras that SearchAllActivity passes to
     * ChapterActivity.
     */
    public void openHistoryChapter(SearchHistory searchHistory) {
        Intent intent = new Intent();
        intent.setClass(getContext(), ChapterActivity.class);
        // The saved title is the source's own, so it is matched exactly; the first of several
        // sources with that title is taken, and null means none.
        MovieInfo saved = EntityManager.getInstance().getMovieInfoDao().queryBuilder().where(MovieInfoDao.Properties.Title.eq(searchHistory.getMovieInfoTitle())).limit(1).build().unique();
        // When no saved source has that title any more, nothing is opened.
        if (saved == null) {
            ToastMgr.toastShortBottomCenter(getContext(), "视频源不存在！");
            return;
        }
        // The lookup ignores the ForFearch flag, so an entry can reopen a source that no longer
        // takes part in searches; the flag is still copied with the other fields.
        MovieInfoUse info = new MovieInfoUse();
        info.setBaseUrl(saved.getBaseUrl());
        info.setTitle(saved.getTitle());
        info.setSearchFind(saved.getSearchFind());
        info.setChapterFind(saved.getChapterFind());
        info.setMovieFind(saved.getMovieFind());
        info.setSearchUrl(saved.getSearchUrl());
        info.setForFearch(saved.getForFearch());

        intent.putExtra("MovieInfo", info);
        intent.putExtra("ChapterUrl", searchHistory.getChapterUrl());
        intent.putExtra("MovieTitle", searchHistory.getMovieTitle());
        startActivity(intent);
    }
}
