/*
 * Searches movie sources for the "wd" keyword and lists the hits, asking the presenter first for
 * "first" and then for "next" sources. Answers come through showResults or showErr, which hop to
 * the UI thread and call onSearchResults or onSearchError. Each answer raises loadCount. While
 * that count is below the source count from MovieSourceManager, an empty or failed answer requests
 * the next source. The first answer builds the adapter, its click handler and the guide. Later
 * results go to updateData. Tapping a hit opens ChapterActivity; tapping the "加载更多视频源" row asks
 * for another source.
 */
package com.cynotro.movienow.SearchV2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchResult;
import com.jalrevio.movienow.presenter.V2SPresenter;
import com.jalrevio.movienow.ui.searchV2.MovieSourceManager;
import com.jalrevio.movienow.ui.searchV2.ResultsView;
import com.cynotro.movienow.Search.ChapterActivity;
import com.cynotro.movienow.Search.SearchAllActivity;
import com.cynotro.movienow.Util.Helper;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.StatusBarUtil;
import com.jalrevio.movienow.util.ToastMgr;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;
import java.util.List;

public class V2SearchActivity extends BaseActivity implements View.OnClickListener, ResultsView {

    private RecyclerView recyclerView;
    private LoadingDialog loadingDialog;
    private SearchResultAdapter adapter;
    private V2SPresenter searchPresenter;
    private List<SearchResult> results;
    /**
     * Counts every answer, results and errors alike. It is never reset, and once it reaches the
     * source count no automatic "next" request is made.
     */
    private int loadCount = 0;


    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_v2);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white));
        // 默认开启滑动返回
        Slidr.attach(this);
    }

    @Override
    protected void initView() {
        searchPresenter = new V2SPresenter();
        searchPresenter.attachView(this);
        loadingDialog = new LoadingDialog(getContext(), true);
        // Only the back button gets its listener here; search_go_v2 is wired in showGuide, after
        // the first answer.
        findView(R.id.search_back_v2).setOnClickListener(this);
        recyclerView = findView(R.id.search_recycleview_v2);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if (searchPresenter.isViewAttached()) {
            // Only this first request passes "first"; all later ones in this class pass "next".
            searchPresenter.getData(getContext(), getIntent().getStringExtra("wd"), "first");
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

    /**
     * Example with 3 sources: the first and second errors raise loadCount to 1 and 2, both below
     * 3, so each toasts and asks for the next source; the third error reaches 3 and only toasts.
     */
    public void onSearchError(String err) {
        if (searchPresenter.isViewAttached()) {
            hideLoading();
            loadCount++;
            if (loadCount >= MovieSourceManager.getInstance().getSourceCount()) {
                ToastMgr.toastShortBottomCenter(getContext(), "请点击右上角加载更多视频源");
            } else {
                ToastMgr.toastShortBottomCenter(getContext(), "正在加载更多视频源");
                if (searchPresenter.isViewAttached()) {
                    searchPresenter.getData(getContext(), getIntent().getStringExtra("wd"), "next");
                    showLoading();
                }
            }
            // On an error before any result, an empty adapter is installed so later results have
            // one to update. If an adapter already exists, the list is left alone.
            List<SearchResult> res = new ArrayList<>();
            if (adapter == null) {
                results = res;
                adapter = new SearchResultAdapter(getContext(), res);
                adapter.setOnItemClickListener(new SearchResultAdapter.ResultClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The load-more row is recognised only by its title string.
                        if (results.get(position).getTitle().equals("加载更多视频源")) {
                            if (adapter.hasLoadMore()) {
                                if (searchPresenter.isViewAttached()) {
                                    searchPresenter.getData(getContext(), getIntent().getStringExtra("wd"), "next");
                                    showLoading();
                                }
                            }
                        } else {
                            openChapter(results.get(position).getUrl(), results.get(position).getTitle());
                        }
                    }
                });
                recyclerView.setAdapter(adapter);
                showGuide();
            }
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    /**
     * The main tree's search answers on its HTTP thread; the screen is updated on the main thread.
     */
    @Override
    public void showResults(final List<SearchResult> lists) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSearchResults(lists);
            }
        });
    }

    @Override
    public void showErr(final String err) {
        // Errors take the same route to the main thread as results.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSearchError(err);
            }
        });
    }

    /**
     * The answer is counted before the list is checked. With 2 sources, an empty first answer sets
     * loadCount to 1, below 2, so "next" is requested. An empty second answer sets it to 2 and
     * only toasts.
     */
    public void onSearchResults(List<SearchResult> lists) {
        if (searchPresenter.isViewAttached()) {
            loadCount++;
            hideLoading();
            if (lists == null || lists.size() == 0) {
                if (lists == null) {
                    // A null answer becomes an empty list, so the adapter constructor or
                    // updateData below always gets a list.
                    lists = new ArrayList<>();
                }
                if (loadCount >= MovieSourceManager.getInstance().getSourceCount()) {
                    ToastMgr.toastShortBottomCenter(getContext(), "请点击右上角加载更多视频源");
                } else {
                    ToastMgr.toastShortBottomCenter(getContext(), "正在加载更多视频源");
                    if (searchPresenter.isViewAttached()) {
                        searchPresenter.getData(getContext(), getIntent().getStringExtra("wd"), "next");
                        showLoading();
                    }
                }
            } else {
                // A non-empty answer gets a trailing "加载更多视频源" row with an empty description. It
                // is appended to the presenter's own list, which must therefore accept add().
                SearchResult searchResult = new SearchResult();
                searchResult.setTitle("加载更多视频源");
                searchResult.setDesc("");
                lists.add(searchResult);
            }
            if (adapter == null) {
                // results keeps the list from the first answer to arrive here; both click handlers
                // index it by adapter position.
                results = lists;
                adapter = new SearchResultAdapter(getContext(), lists);
                // The two sizes logged are equal, since results was just set to lists.
                Log.w("看看看", "adapter: --->" + results.size() + "--->" + lists.size());
                adapter.setOnItemClickListener(new SearchResultAdapter.ResultClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        if (results.get(position).getTitle().equals("加载更多视频源")) {
                            // Once every source has answered, tapping the row only repeats the
                            // toast. Otherwise a "next" request is made only if
                            // adapter.hasLoadMore() is true.
                            if (loadCount >= MovieSourceManager.getInstance().getSourceCount()) {
                                ToastMgr.toastShortBottomCenter(getContext(), "请点击右上角加载更多视频源");
                            } else {
                                if (adapter.hasLoadMore()) {
                                    if (searchPresenter.isViewAttached()) {
                                        searchPresenter.getData(getContext(), getIntent().getStringExtra("wd"), "next");
                                        showLoading();
                                    }
                                }
                            }
                        } else {
                            openChapter(results.get(position).getUrl(), results.get(position).getTitle());
                        }
                    }
                });
                recyclerView.setAdapter(adapter);
                // The guide runs only when the adapter is first created. Because showGuide also
                // wires search_go_v2, that button does nothing before the first answer.
                showGuide();
            } else {
                adapter.updateData(lists);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The answer handlers act only while isViewAttached() is true.
        searchPresenter.detachView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back_v2:
                finish();
                break;
            case R.id.search_go_v2:
                openSearchAll();
                break;
            default:
                break;
        }
    }

    public void openChapter(String url, String title) {
        Intent intent = new Intent();
        intent.setClass(getContext(), ChapterActivity.class);
        // The same source object is both passed to ChapterActivity and used for the history title.
        MovieInfoUse movieInfoUse = MovieSourceManager.getInstance().getCurrentSource();
        intent.putExtra("MovieInfo", movieInfoUse);
        intent.putExtra("ChapterUrl", url);
        intent.putExtra("MovieTitle", title);
        // History is saved before the chapter screen starts. The current source must be
        // non-null here.
        Helper.saveHistory(movieInfoUse.getTitle(), url, title);
        getContext().startActivity(intent);
    }

    public void openSearchAll() {
        Intent intent = new Intent();
        intent.setClass(getContext(), SearchAllActivity.class);
        // The same keyword is passed on so SearchAllActivity searches for it.
        intent.putExtra("wd", getIntent().getStringExtra("wd"));
        startActivity(intent);
    }


    public void showGuide() {
        ImageView searchButton = findView(R.id.search_go_v2);
        searchButton.setOnClickListener(this);
        // The guide is tagged "search" and highlights search_go_v2 in a circle, using the
        // view_guide_search layout.
        NewbieGuide.with(this).setLabel("search")
                .addGuidePage(GuidePage.newInstance().addHighLight(searchButton, HighLight.Shape.CIRCLE)
                        .setLayoutRes(R.layout.view_guide_search)).show();
    }
}
