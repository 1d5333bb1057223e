/*
 * Lists the starred history entries kept by ImportantHisManager, letting the user open, delete
 * with undo, or clear them all. Changes go through the manager and the adapter is then refreshed;
 * any change sets dirty, and leaving by the back button or back key then returns result code 666
 * so SearchHistoryActivity reloads. Opening an entry follows the same three-way dispatch as
 * SearchHistoryActivity, keyed on the stored source title.
 */
package com.jalrevio.movienow.ui.his;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import com.jalrevio.movienow.core.player.PlayerLauncher;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.ui.chapter.ChapterActivity;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.ToastMgr;

import java.util.List;

public class SearchHistoryImpActivity extends BaseActivity implements View.OnClickListener  {

    private RecyclerView recyclerView;
    private ImpHisAdapter adapter;
    private List<ImpHis> histories;
    private boolean dirty=false;//涉及到做过任何操作,例如删除或恢复都应该刷新上一级菜单

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_his_imp);
    }

    @Override
    protected void initView() {

        findView(R.id.search_his_back).setOnClickListener(this);
        findView(R.id.search_his_clear).setOnClickListener(this);

        recyclerView = findView(R.id.search_his_recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);


    }


    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The manager supplies the list; a null result shows a toast and no adapter is set,
        // leaving the list empty.
        histories=ImportantHisManager.getInstance().getHistory(getContext());
        if (histories == null) {
            ToastMgr.toastShortBottomCenter(getContext(), "没有相关数据");
            return;
        }

        adapter = new ImpHisAdapter(getContext(), histories);
        adapter.setListener(new ImpHisAdapter.ImpHisListener() {
            @Override
            public void onDelete(final int pos) {
                dirty=true;
                // The entry is captured before removal so the undo action can put the same object
                // back at the same index.
                final ImpHis history=ImportantHisManager.getInstance().getItem(pos);
                ImportantHisManager.getInstance().removeHistory(getContext(),pos);
                // A full data-set refresh follows each change to the manager's list instead of a
                // per-item notification.
                adapter.notifyDataSetChanged();
                Snackbar.make(recyclerView, "删除成功！是否撤销？", Snackbar.LENGTH_LONG)
                        .setAction("撤销", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Undo reinserts at the original index; dirty stays true, so the
                                // previous screen still reloads.
                                ImportantHisManager.getInstance().insertHistory(getContext(),history,pos);
                                adapter.notifyDataSetChanged();
                                ToastMgr.toastShortBottomCenter(getContext(),"已撤销！");
                            }
                        }).show();
            }

            @Override
            public void onClick(View view, int pos) {
                openHistoryItem(histories.get(pos));
            }
        });
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onBackPressed() {
        // Result 666 is what SearchHistoryActivity checks to decide whether to reload.
        if (dirty) setResult(666);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_his_back:
                if (dirty) setResult(666);
                finish();
                break;
            case R.id.search_his_clear:
                dirty=true;
                // Clears the store, empties the adapter, then reloads the manager's cache so later
                // reads match the cleared store.
                ImportantHisManager.getInstance().clearHistory(getContext());
                if (adapter != null) {
                    adapter.clearAll();
                }
                ImportantHisManager.getInstance().reloadHistory(getContext());
                ToastMgr.toastShortBottomCenter(getContext(),"删除成功！");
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

    public void openHistoryItem(final ImpHis his) {
        // Web-browse entries open their stored url in the browser without any source lookup.
        if ("网页浏览".equals(his.getMITitle())) {
            WebLauncher.openPage(getContext(), his.getCUrl(), null);
            return;
        }
        // Direct-play entries go straight to the player with the stored episode title and url.
        if ("视频播放".equals(his.getMITitle())) {
            PlayerLauncher.play(getContext(),his.getMTitle(), his.getCUrl());
            return;
        }

        //3.正规资源，查询资源，准备打开
        //优先在库中寻找该资源，否则当做不存在处理
        MovieInfo unique = EntityManager.getInstance()
                .getMovieInfoDao()
                .queryBuilder()
                .where(MovieInfoDao.Properties.Title.eq(his.getMITitle()))
                .limit(1)
                .build()
                .unique();

        // Matched exactly, as SearchHistoryActivity does; the first of several sources with that
        // title is taken, and null means none.
        if (unique == null) {
            ToastMgr.toastShortBottomCenter(getContext(), "视频源不存在！");
        } else {
            //转换类型，打开章节界面
            MovieInfoUse useinfo=new MovieInfoUse();

            useinfo.setBaseUrl(unique.getBaseUrl());
            useinfo.setTitle(unique.getTitle());
            useinfo.setSearchFind(unique.getSearchFind());
            useinfo.setChapterFind(unique.getChapterFind());
            useinfo.setMovieFind(unique.getMovieFind());
            useinfo.setSearchUrl(unique.getSearchUrl());
            useinfo.setForFearch(unique.getForFearch());


            // Without a chapter rule the stored chapter url opens as a web page instead of the
            // chapter screen.
            if (TextUtils.isEmpty(useinfo.getChapterFind())) {
                WebLauncher.openPage(getContext(), his.getCUrl(), null);
            } else {
                Intent intent = new Intent();
                intent.setClass(getContext(), ChapterActivity.class);
                intent.putExtra("MovieInfo", useinfo);
                intent.putExtra("ChapterUrl", his.getCUrl());
                intent.putExtra("MovieTitle", his.getMTitle());
                startActivity(intent);
            }
        }
    }



}
