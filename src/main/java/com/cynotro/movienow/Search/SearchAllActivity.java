/*
 * Runs one keyword search across every saved source flagged for search and merges their answers
 * into one list. processLogic copies the flagged sources into movieInfos, shows the loading dialog
 * and calls searchAll, which starts one thread per source. Each SearchAllModel answer comes back
 * through showResults or showErr, which post it to the main thread. There onSearchResults and
 * onSearchError count finished sources in finishedCount; when the count reaches the number of
 * sources, the dialog is dismissed and, on the results path, a closing row leading to
 * FangYuanSearchActivity is added. Tapping a result opens either a web page or ChapterActivity,
 * depending on its source.
 */
package com.cynotro.movienow.Search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrevio.browser.activity.WebActivity;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchResult;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.model.SearchAllModel;
import com.jalrevio.movienow.ui.searchV2.AllResultsView;
import com.cynotro.movienow.Setting.SearchSettingActivity;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.EntityManager;
import com.cynotro.movienow.Util.Helper;
import com.jalrevio.movienow.util.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchAllActivity extends BaseActivity implements View.OnClickListener, AllResultsView {

    private RecyclerView recyclerView;
    private SearchResultAdapter adapter;
    /**
     * Results from every source, appended in the order the answers arrive, plus the closing "super
     * search" row at the end; the adapter is built over this list and notified after each append.
     */
    private List<SearchResult> searchResults = new ArrayList<>();
    /**
     * Sources flagged for search, filled once in processLogic before any thread starts and not
     * changed afterwards, so the search threads can read them by index; its size is the number of
     * answers to wait for.
     */
    private List<MovieInfoUse> movieInfos = new ArrayList<>();
    /**
     * Sources that have answered, with results or with an error; both answers are posted to the
     * main thread, so the count only changes there, and reaching movieInfos.size() marks the
     * search as done.
     */
    private int finishedCount;
    private LoadingDialog loadingDialog;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initView() {
        loadingDialog = new LoadingDialog(getContext(), true);
        findView(R.id.search_back).setOnClickListener(this);
        findView(R.id.search_go).setOnClickListener(this);
        findView(R.id.search_setting).setOnClickListener(this);
        recyclerView = findView(R.id.search_recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Only sources whose ForFearch flag is true take part; with none, no thread starts, no
        // dialog shows and the list stays empty.
        List<MovieInfo> savedInfos = EntityManager.getInstance().getMovieInfoDao().queryBuilder()
                .where(MovieInfoDao.Properties.ForFearch.eq(true)).build().list();
        for (int i = 0; i < savedInfos.size(); i++) {
            MovieInfo saved = savedInfos.get(i);
            // Each row is copied field by field into a MovieInfoUse, the type the model and
            // ChapterActivity receive.
            MovieInfoUse info = new MovieInfoUse();
            info.setBaseUrl(saved.getBaseUrl());
            info.setTitle(saved.getTitle());
            info.setSearchFind(saved.getSearchFind());
            info.setChapterFind(saved.getChapterFind());
            info.setMovieFind(saved.getMovieFind());
            info.setSearchUrl(saved.getSearchUrl());
            info.setForFearch(saved.getForFearch());
            // A source's index here is what searchAll hands to the model to name it in errors.
            movieInfos.add(info);
        }
        // Shown before any search thread starts, when there is a source to answer. It is dismissed
        // when the last source answers.
        if (!movieInfos.isEmpty()) loadingDialog.getInstance(getContext()).show();
        // The keyword comes from the "wd" extra, the same key the search box uses when it starts a
        // new instance of this screen.
        searchAll(getIntent().getStringExtra("wd"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.search_go:
                // A new search opens another SearchAllActivity on top of this one rather than
                // reusing this screen's lists.
                Helper.showSearchEditText(this, getContext(), new Helper.OnSearchListener() {
                    @Override
                    public void onSearch(String text) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), SearchAllActivity.class);
                        intent.putExtra("wd", text);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.search_setting:
                Intent intent = new Intent();
                intent.setClass(getContext(), SearchSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.search_img:
                openWebPage("http://t.cn/REFXe0p");
                break;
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
     * A failed source still counts as finished, so one error does not leave the dialog up; when
     * the last answer is an error, the dialog is dismissed here but no closing row is added, and
     * if every source fails no adapter is ever set.
     */
    public void onSearchError(String msg) {
        finishedCount++;
        DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), msg);
        if (finishedCount >= movieInfos.size()) {
            loadingDialog.getInstance(getContext()).dismiss();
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
    public void showResults(final List<SearchResult> newResults) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSearchResults(newResults);
            }
        });
    }

    @Override
    public void showErr(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSearchError(msg);
            }
        });
    }

    /**
     * Worked case with three sources: A returns 2 results, B fails, C returns 1. A makes the count
     * 1, builds the adapter with 2 rows and keeps the dialog; B makes it 2; C makes it 3, takes
     * the else branch, appends its row and the closing row, and dismisses the dialog.
     */
    public void onSearchResults(List<SearchResult> newResults) {
        finishedCount++;
        for (int i = 0; i < newResults.size(); i++) {
            searchResults.add(newResults.get(i));
        }

        // The adapter and its click handler are made on the first batch that arrives, even an
        // empty one; later batches only notify it.
        if (adapter == null) {
            adapter = new SearchResultAdapter(getContext(), searchResults);
            adapter.setOnItemClickListener(new SearchResultAdapter.ItemClickListener() {
                @Override
                public void onClick(View view, int pos) {
                    // The closing row is recognised by its desc alone, so any result carrying that
                    // desc also opens the fallback search with the original keyword.
                    if (searchResults.get(pos).getDesc().equals("方圆影视")) {
                        openFangYuanSearch(getIntent().getStringExtra("wd"));
                    } else {
                        // getFromMovieInfo() is the title of the source that produced this
                        // result.
                        MovieInfoUse movieInfo = null;
                        // Titles are compared exactly; when several sources share a title, the
                        // last one in the list wins.
                        for (MovieInfoUse info : movieInfos) {
                            if (info.getTitle().equals(searchResults.get(pos).getFromMovieInfo())) movieInfo = info;
                        }
                        // An empty chapter rule means the result URL is a page to show as it is;
                        // otherwise ChapterActivity gets the source, the result URL and the title,
                        // and the pick is saved to history under the source title, which
                        // SearchHistoryActivity later uses to find the source again.
                        if (movieInfo.getChapterFind().equals("")) {
                            openWebPage(searchResults.get(pos).getUrl());
                        } else {//有章节选择的
                            Intent intent = new Intent();
                            intent.setClass(getContext(), ChapterActivity.class);
                            intent.putExtra("MovieInfo", movieInfo);
                            intent.putExtra("ChapterUrl", searchResults.get(pos).getUrl());
                            intent.putExtra("MovieTitle", searchResults.get(pos).getTitle());
                            Helper.saveHistory(movieInfo.getTitle(), searchResults.get(pos).getUrl(), searchResults.get(pos).getTitle());
                            getContext().startActivity(intent);
                        }
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            // When every other source has already answered (always so with a single source), the
            // first batch is also the last, so the extra row is appended and the dialog dismissed
            // here.
            if (finishedCount >= movieInfos.size()) {
                loadingDialog.getInstance(getContext()).dismiss();
                SearchResult searchResult = new SearchResult();
                searchResult.setTitle("没找到资源？-->使用超级搜索");
                searchResult.setDesc("方圆影视");
                searchResults.add(searchResult);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Middle batches only refresh; the last answer adds the closing row after its own
            // results, so that row stays at the bottom.
            if (finishedCount < movieInfos.size()) {
                adapter.notifyDataSetChanged();
            } else {
                SearchResult searchResult = new SearchResult();
                searchResult.setTitle("没找到资源？-->使用超级搜索");
                searchResult.setDesc("方圆影视");
                searchResults.add(searchResult);
                adapter.notifyDataSetChanged();
                loadingDialog.getInstance(getContext()).dismiss();
            }
        }

    }

    /**
     * Starts one thread per source. Each call passes the source's index, which names the source in
     * an error.
     */
    public void searchAll(String wd) {
        // The threads are not kept or joined; each builds its own SearchAllModel and reports back
        // through this activity as its view.
        for (int i = 0; i < movieInfos.size(); i++) {
            int finalI = i;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new SearchAllModel().get(movieInfos.get(finalI), finalI, wd, SearchAllActivity.this);
                }
            }).start();
        }
    }

    /**
     * Opens the given URL in WebActivity under the "url" extra; used for results whose source has
     * no chapter rule.
     */
    public void openWebPage(String text) {
        Intent intent = new Intent();
        intent.setClass(getContext(), WebActivity.class);
        intent.putExtra("url", text);
        startActivity(intent);
    }

    /**
     * Starts the fallback search screen with the same keyword under "wd".
     */
    public void openFangYuanSearch(String wd) {
        Intent intent = new Intent();
        intent.setClass(getContext(), FangYuanSearchActivity.class);
        intent.putExtra("wd", wd);
        startActivity(intent);
    }

}
