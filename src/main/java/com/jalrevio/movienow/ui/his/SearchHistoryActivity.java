/*
 * Lists saved search history and lets the user open, delete or star entries, with a separate
 * starred-history screen reachable from here. A SearchHisPresenter loads the list and hands it
 * back through showHistory, which builds a fresh adapter whose callbacks update the history table,
 * the starred store kept by ImportantHisManager, and the adapter. Opening an entry dispatches on
 * its stored source title: a web page, a direct play, or a lookup of the source in the MovieInfo
 * table that leads to the chapter screen or a web page. When the starred screen returns result
 * code 666, the list is reloaded.
 */
package com.jalrevio.movienow.ui.his;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.ImpHis;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchHistoryUse;
import com.jalrevio.movienow.core.player.PlayerLauncher;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.presenter.SearchHisPresenter;
import com.jalrevio.movienow.ui.chapter.ChapterActivity;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.FileUtils;
import com.jalrevio.movienow.util.ToastMgr;

import java.util.List;

public class SearchHistoryActivity extends BaseActivity implements View.OnClickListener, HistoryView {

    private RecyclerView recyclerView;
    private SearchHisAdapter adapter;
    private SearchHisPresenter presenter;


    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_his);
    }

    @Override
    protected void initView() {

        // The presenter is attached here so that processLogic, which runs afterwards in
        // BaseActivity, finds the view attached and can request data.
        presenter = new SearchHisPresenter();
        presenter.attachView(this);


        findView(R.id.search_his_back).setOnClickListener(this);
        findView(R.id.search_his_imp).setOnClickListener(this);
        findView(R.id.search_his_clear).setOnClickListener(this);

        recyclerView = findView(R.id.search_his_recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    protected void processLogic(Bundle savedInstanceState) {

        if (presenter.isViewAttached()) {
            presenter.getData(getContext());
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
    public void showErr(String err) {
        hideLoading();
        DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), err);
    }


    @Override
    public void showHistory(final List<SearchHistoryUse> histories) {
        hideLoading();

        // A null list shows a "no data" toast and leaves any previous adapter in place.
        if (histories == null) {
            ToastMgr.toastShortBottomCenter(getContext(), "没有相关数据");
            return;
        }

        // Skips building the adapter when the view has already been detached, for example after
        // onDestroy.
        if (!presenter.isViewAttached()) return;

        // A new adapter is created on every load, so callbacks always close over the latest
        // histories list.
        adapter = new SearchHisAdapter(getContext(), histories);
        adapter.setListener(new SearchHisAdapter.SearchHisListener() {
            @Override
            public void onDelete(int pos) {
                // Removes only the database row by id; the starred copy in ImportantHisManager is
                // left untouched, as the toast says.
                deleteHistoryItem(histories.get(pos));
                adapter.removeItem(pos);
                ToastMgr.toastShortBottomCenter(getContext(),"删除成功！但不会删除收藏");
            }

            @Override
            public void onClick(View view, int pos) {
                openHistoryItem(histories.get(pos));
            }

            @Override
            public void onImportantToggle(boolean isImp, int pos) {
                //toggle收藏
                toggleImportant(isImp,histories.get(pos));
                // isImp is the state before the tap, so toggleImportant removes a starred entry or
                // adds an unstarred one, and the adapter then flips its own flag.
                adapter.toggleImportant(pos);
                ToastMgr.toastShortBottomCenter(getContext(),"修改成功！");
            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_his_back:
                finish();
                break;
            case R.id.search_his_imp:
                // Request code 3000 is not checked in onActivityResult, which reacts only to the
                // result code.
                startActivityForResult(new Intent(getContext(), SearchHistoryImpActivity.class), 3000);
                break;
            case R.id.search_his_clear:
                // Clears both the history table and the starred file, and reloads the starred
                // cache from that file, so nothing remains in any of them.
                EntityManager.getInstance().getSearchHistoryDao().deleteAll();
                FileUtils.write(getContext(),"important_his.txt","");
                ImportantHisManager.getInstance().reloadHistory(getContext());
                // The toast appears only when an adapter exists and its clearAll reports true.
                if (adapter != null && adapter.clearAll()) {
                    ToastMgr.toastShortCenter(getContext(), "已清空历史记录");
                }
                break;
            default:
        }
    }

    /**
     * 打开要记录的条目
     * <p>
     * 注意三种特殊请求的处理逻辑
     * 1.网页浏览，有特定规则链接打开
     * 2.视频播放，已知集名，链接，直接播放
     * 3.正规资源，查询资源，准备打开
     */

    public void openHistoryItem(final SearchHistoryUse use) {
        // Entries whose source title is the web-browse marker hold a page url and open directly in
        // the browser.
        if ("网页浏览".equals(use.getMovieInfoTitle())) {
            WebLauncher.openPage(getContext(), use.getChapterUrl(), null);
            return;
        }
        // Entries marked as video playback hold a playable url and the episode name, so they start
        // the player without any source lookup.
        if ("视频播放".equals(use.getMovieInfoTitle())) {
            PlayerLauncher.play(getContext(), use.getMovieTitle(), use.getChapterUrl());
            return;
        }

        //3.正规资源，查询资源，准备打开
        //优先在库中寻找该资源，否则当做不存在处理
        MovieInfo unique = EntityManager.getInstance()
                .getMovieInfoDao()
                .queryBuilder()
                .where(MovieInfoDao.Properties.Title.eq(use.getMovieInfoTitle()))
                .limit(1)
                .build()
                .unique();

        // The saved title is the source's own, so it is matched exactly; the first of several
        // sources with that title is taken, and null means none.
        if (unique == null) {
            ToastMgr.toastShortBottomCenter(getContext(), "视频源不存在！");
        } else {
            //转换类型，打开章节界面
            MovieInfoUse useinfo = new MovieInfoUse();

            useinfo.setBaseUrl(unique.getBaseUrl());
            useinfo.setTitle(unique.getTitle());
            useinfo.setSearchFind(unique.getSearchFind());
            useinfo.setChapterFind(unique.getChapterFind());
            useinfo.setMovieFind(unique.getMovieFind());
            useinfo.setSearchUrl(unique.getSearchUrl());
            useinfo.setForFearch(unique.getForFearch());


            // A source without a chapter rule cannot drive the chapter screen, so the stored
            // chapter url opens as a web page instead.
            if (TextUtils.isEmpty(useinfo.getChapterFind())) {
                WebLauncher.openPage(getContext(), use.getChapterUrl(), null);
            } else {
                Intent intent = new Intent();
                intent.setClass(getContext(), ChapterActivity.class);
                intent.putExtra("MovieInfo", useinfo);
                intent.putExtra("ChapterUrl", use.getChapterUrl());
                intent.putExtra("MovieTitle", use.getMovieTitle());
                startActivity(intent);
            }
        }
    }

    /**
     * 已收藏时从收藏中移除匹配的条目，否则把该记录加入收藏
     */
    private void toggleImportant(boolean isImp, SearchHistoryUse record) {
        if (isImp) {
            List<ImpHis> impHis=ImportantHisManager.getInstance().getHistory(getContext());
            // Finds the first starred entry matching both chapter url and source title and removes
            // it by index; the break stops the loop, whose indices would shift after a removal.
            for (int i=0;i<impHis.size();i++) {
                if (impHis.get(i).getCUrl().equals(record.getChapterUrl()) && impHis.get(i).getMITitle().equals(record.getMovieInfoTitle())) {
                    ImportantHisManager.getInstance().removeHistory(getContext(),i);
                    break;
                }
            }
        } else {
            // The new starred entry copies only source title, episode title and chapter url from
            // the history record.
            ImpHis temp = new ImpHis();
            temp.setMITitle(record.getMovieInfoTitle());
            temp.setMTitle(record.getMovieTitle());
            temp.setCUrl(record.getChapterUrl());
            ImportantHisManager.getInstance().addHistory(getContext(),temp);
        }
    }

    private void deleteHistoryItem(SearchHistoryUse record) {
        EntityManager.getInstance().getSearchHistoryDao().deleteByKey(record.getId());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 666 is the code SearchHistoryImpActivity sets when it changed anything, so the list is
        // fetched again to show the new starred state.
        if (resultCode == 666) {//dirty
            if (presenter.isViewAttached()) {
                presenter.getData(getContext());
                showLoading();
            }
        }
    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public Context getViewContext() {
        // Returns the activity itself as the context the presenter uses.
        return this;
    }
}
