/*
 * Lists the episodes found for one keyword and source in a two-column grid and opens the player
 * for the tapped episode. initView attaches a FyChapterPresenter to this activity and sets up the
 * grid. processLogic then reads the "wd" and "from" extras, asks the presenter for data and shows
 * the loading dialog. The presenter answers through onChaptersLoaded or showErr, and onDestroy
 * detaches it.
 */
package com.cynotro.movienow.Search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.FyChapterBean;
import com.cynotro.movienow.Presenter.FyChapterPresenter;
import com.cynotro.movienow.SearchV2.V4VideoPlayer;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.ToastMgr;

import java.util.List;

public class FangYuanChapterActivity extends BaseActivity implements FyChapterView {

    private RecyclerView recyclerView;

    private LoadingDialog loadingDialog;

    private FyChapterPresenter presenter;

    private String keyword;

    private String from;

    private FyChapterAdapter adapter;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_movie_detail);
    }

    @Override
    protected void initView() {
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        presenter = new FyChapterPresenter();
        presenter.attachView(this);

        loadingDialog = new LoadingDialog(getContext(), true);

        recyclerView = findView(R.id.movie_detail_recy);
        // 创建GridLayoutManager
        GridLayoutManager glm = new GridLayoutManager(getContext(), 2);

        // Every item takes one column, so each row holds two items.
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        // 将GridLayoutManager与RecyclerView进行绑定
        recyclerView.setLayoutManager(glm);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

        keyword = getIntent().getStringExtra("wd");
        from = getIntent().getStringExtra("from");
        setTitle(keyword);

        // Data is requested only while the presenter still holds this view.
        if (presenter.isViewAttached()) {
            presenter.getData(keyword, from);
            showLoading();
        }
    }

    @Override
    public void showLoading() {
        loadingDialog.getInstance(getContext()).show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.getInstance(getContext()).dismiss();
    }

    /**
     * Does nothing, so messages sent through it are not shown.
     */
    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showErr(String err) {
        hideLoading();
        DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), err);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void onChaptersLoaded(final List<FyChapterBean> chapters) {
        hideLoading();
        // Only a null result counts as no data. An empty list still builds an empty grid.
        if (chapters == null) {
            ToastMgr.toastShortBottomCenter(getContext(), "没有相关数据");
        } else {

            // The adapter is built only once, and any later results are ignored while it exists.
            if (presenter.isViewAttached() && adapter == null) {
                adapter = new FyChapterAdapter(getContext(), chapters);
                adapter.setCallback(new FyChapterAdapter.Callback() {
                    @Override
                    public void onClick(View view, int position) {
                        // The player is titled with the search keyword, not with the episode name.
                        startPlayer(keyword, chapters.get(position).getUrl());
                    }
                });
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter so that it stops holding this destroyed activity as its view.
        presenter.detachView();
    }

    /**
     * Sends only the "title" and "videourl" extras; there is no resume flag on this path.
     */
    public void startPlayer(String title, String videoUrl) {
        Intent intent = new Intent();
        intent.setClass(getContext(), V4VideoPlayer.class);
        intent.putExtra("title", title);
        intent.putExtra("videourl", videoUrl);
        startActivity(intent);
    }
}
