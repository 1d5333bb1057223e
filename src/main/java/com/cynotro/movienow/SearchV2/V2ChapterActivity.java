/*
 * Shows the chapter list for the keyword in the "wd" extra, taken from the site in the "from"
 * extra. A presenter answers through onChaptersLoaded or showErr. initView builds the presenter,
 * the loading dialog and the grid, and processLogic relies on that presenter when it reads the
 * extras and starts the request. The first non-null list builds the adapter. Each tap passes the
 * tapped chapter and up to two following ones to playChapters. onDestroy detaches the presenter.
 */
package com.cynotro.movienow.SearchV2;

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
import com.cynotro.movienow.Presenter.V2ChapterPresenter;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.ToastMgr;

import java.util.List;

/**
 * Lists the chapters of the "wd" keyword on the "from" site in a two-column grid. Tapping a chapter opens
 * V4VideoPlayer with it and up to two following chapters.
 */
public class V2ChapterActivity extends BaseActivity implements V2ChapterView {

    private LoadingDialog loadingDialog;
    private RecyclerView recyclerView;
    private ChapterAdapter adapter;
    private V2ChapterPresenter presenter;
    private String keyword;
    private String from;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_movie_detail);
    }

    @Override
    protected void initView() {
        try {
            // getSupportActionBar() returns null when the theme has no action bar; the exception
            // is caught so the screen still opens, only without the up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        presenter = new V2ChapterPresenter();
        presenter.attachView(this);
        loadingDialog = new LoadingDialog(getContext(), true);
        recyclerView = findView(R.id.movie_detail_recy);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        // Every position takes one of the two spans, so each row holds two chapters and none is
        // widened to full width.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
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
        // Either extra can be null if the starting intent omitted it; both reach the presenter
        // unchanged.
        keyword = getIntent().getStringExtra("wd");
        from = getIntent().getStringExtra("from");
        setTitle(keyword);
        // The request and the dialog start only while the presenter still holds this view.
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

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showErr(String err) {
        // The dialog is closed first so it does not stay over the error message; getCurrentFocus()
        // is null when no view has focus.
        hideLoading();
        DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), err);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void onChaptersLoaded(final List<FyChapterBean> lists) {
        // The dialog closes for null and non-null lists alike; a null list only shows a toast and
        // leaves any existing grid as it is.
        hideLoading();
        if (lists == null) {
            ToastMgr.toastShortBottomCenter(getContext(), "没有相关数据");
        } else {
            if (presenter.isViewAttached()) {
                // The adapter and listener are made on the first load only, so a later list is not
                // shown and the click handler keeps indexing the first list.
                if (adapter == null) {
                    adapter = new ChapterAdapter(getContext(), lists);
                    adapter.setOnItemClickListener(new ChapterAdapter.ChapterClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            // Chooses how many following chapters exist. For a list of 5, taps at
                            // 0 to 2 send three chapters, position 3 (size minus 2) sends two, and
                            // position 4 sends one, with empty strings in the unused slots.
                            if (position <= lists.size() - 3) {
                                playChapters(lists.get(position).getChapter(),
                                        lists.get(position + 1).getChapter(),
                                        lists.get(position + 2).getChapter(),
                                        lists.get(position).getUrl(),
                                        lists.get(position + 1).getUrl(),
                                        lists.get(position + 2).getUrl());
                            } else {
                                if (position == lists.size() - 2) {
                                    playChapters(lists.get(position).getChapter(),
                                            lists.get(position + 1).getChapter(),
                                            "",
                                            lists.get(position).getUrl(),
                                            lists.get(position + 1).getUrl(),
                                            "");
                                } else {
                                    playChapters(lists.get(position).getChapter(),
                                            "",
                                            "",
                                            lists.get(position).getUrl(),
                                            "",
                                            "");
                                }
                            }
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
        presenter.detachView();
    }

    /**
     * Titles go under "title", "title1", "title2" and URLs under "videourl", "url1", "url2"; slots
     * without a chapter hold empty strings rather than null.
     */
    public void playChapters(String title, String title2, String title3, String videourl, String url1, String url2) {
        Intent intent = new Intent();
        intent.setClass(getContext(), V4VideoPlayer.class);
        intent.putExtra("title", title);
        intent.putExtra("title1", title2);
        intent.putExtra("title2", title3);
        intent.putExtra("videourl", videourl);
        intent.putExtra("url1", url1);
        intent.putExtra("url2", url2);
        startActivity(intent);
    }
}
