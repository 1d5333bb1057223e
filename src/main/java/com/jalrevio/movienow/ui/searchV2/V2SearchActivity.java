/*
 * Searches the "wd" keyword through V2SPresenter one request at a time, sending "first" on start
 * and "next" whenever the user or the snackbar asks for more. The showResults and showErr
 * callbacks switch to the UI thread, where each one raises loadedSourceCount, closes the loading
 * dialog and appends its rows plus a trailing load-more row to the results list. After an error or
 * an empty response, a snackbar offers to request the next source when it is dismissed, unless
 * cancelled. Once loadedSourceCount reaches the source count, a toast is shown instead of a new
 * load-more row. Tapping a result looks up its source by key and opens either the chapter screen
 * or the web page.
 */
package com.jalrevio.movienow.ui.searchV2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchResult;
import com.jalrevio.movienow.presenter.V2SPresenter;
import com.jalrevio.movienow.ui.chapter.ChapterActivity;
import com.jalrevio.movienow.util.HeavyTaskUtil;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.StatusBarUtil;
import com.jalrevio.movienow.util.ToastMgr;
import com.jalrevio.movienow.view.ScrollSpeedLinearLayoutManger;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;
import java.util.List;

public class V2SearchActivity extends BaseActivity implements View.OnClickListener, ResultsView {
    private V2SPresenter presenter;
    private LoadingDialog loadingDialog;
    private RecyclerView recyclerView;
    private ResultAdapter adapter;
    private String keyword;
    private List<SearchResult> results = new ArrayList<>();
    /**
     * Number of responses handled, with or without results, compared against the source count to
     * decide whether more can be offered.
     */
    private int loadedSourceCount=0;
    /**
     * Set after an error or an empty response; the snackbar dismissal requests the next source
     * only while it is still set.
     */
    private boolean autoLoadPending=false;
    private Snackbar snackbar;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_v2);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.white));
        Slidr.attach(this);
    }

    @Override
    protected void initView() {
        presenter = new V2SPresenter();
        presenter.attachView(this);
        loadingDialog = new LoadingDialog(V2SearchActivity.this.getContext(), true);
        findView(R.id.search_back_v2).setOnClickListener(this);
        findView(R.id.search_more_v2).setOnClickListener(this);
        recyclerView = findView(R.id.search_recycleview_v2);
        LinearLayoutManager layoutManager = new ScrollSpeedLinearLayoutManger(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        //snackbar
        snackbar = Snackbar.make(recyclerView,"将在"+3+"秒后自动加载其它视频源", Snackbar.LENGTH_LONG)
                .setAction("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //cancel
                        autoLoadPending=false;
                    }
                })
                .addCallback(new Snackbar.Callback(){
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // The presenter's attachment serves as the liveness check here, since
                        // onDestroy detaches it.
                        if (autoLoadPending&&presenter.isViewAttached()){
                            if (adapter.removeLast()){
                                presenter.getData(getContext(),keyword,"next");
                                showLoading();
                            }
                        }
                        super.onDismissed(snackbar, event);
                    }
                });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        keyword=getIntent().getStringExtra("wd");
        // initView has just attached the view, so this guard normally passes and the "first"
        // request is sent.
        if (presenter.isViewAttached()){
            TextView title=findView(R.id.search_title_v2);
            title.setText(keyword+"的搜索结果");
            presenter.getData(getContext(),keyword,"first");
            showLoading();
        }
    }

    @Override
    public void showLoading() {
        // Skips show when the dialog is already up, so repeated requests do not show it twice.
        if (!loadingDialog.getInstance(getContext()).isShow()){
            loadingDialog.getInstance(getContext()).show();
        }
    }

    @Override
    public void hideLoading() {
        loadingDialog.getInstance(getContext()).dismiss();
    }


    @Override
    public void showErr(String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSourceEmpty(error);
            }
        });
    }

    private void onSourceEmpty(String error) {
        if (!presenter.isViewAttached()){
            return;
        }
        hideLoading();
        // The failed source is counted before the end check: with 5 sources, the fifth failure
        // gives 5 >= 5 and only a toast, with no load-more row or snackbar.
        loadedSourceCount++;
        if (loadedSourceCount>= MovieSourceManager.getInstance().getSourceCount()) {
            ToastMgr.toastShortBottomCenter(getContext(),"没有更多视频源了");
            return;
        }
        List<SearchResult> list=new ArrayList<>();
        SearchResult result=new SearchResult();
        result.setTitle("加载更多视频源");
        result.setDesc("");
        list.add(result);

        // Starts after the current last row. For example, with 4 rows and 1 new row this calls
        // notifyItemRangeInserted(4, 1).
        int insert=results.size();
        // setupAdapter adds the rows to results itself, so addAll runs only when an adapter
        // already exists.
        if (adapter == null) {
            setupAdapter(list);
        }else{
            results.addAll(list);
            adapter.notifyItemRangeInserted(insert,list.size());
            // Scroll target is one past the first new row: 4 rows plus 1 new gives 5 - 1 + 1 = 5.
            recyclerView.smoothScrollToPosition(adapter.getItemCount()-list.size()+1);
        }
        autoLoadPending=true;
        ToastMgr.toastShortBottomCenter(getContext(),"当前视频源没有搜索到结果");
        snackbar.show();
    }

    @Override
    public void showResults(List<SearchResult> result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadMore(result);
            }
        });
    }

    private void onLoadMore(List<SearchResult> result) {
        if (!presenter.isViewAttached()){
            return;
        }
        // Counted before the end check, as in onSourceEmpty, so the response from the last source
        // leads to the toast.
        loadedSourceCount++;
        hideLoading();
        // Captured before any append so notifyItemRangeInserted starts at the first new row.
        int insert=results.size();

        if (result == null || result.size() == 0) {//无数据
            if (loadedSourceCount>= MovieSourceManager.getInstance().getSourceCount()) {
                ToastMgr.toastShortBottomCenter(getContext(),"没有更多视频源了");
                return;
            }
            // A null response is replaced by a new list so the load-more row can be appended to
            // it.
            if (result == null) {
                result = new ArrayList<>();
            }
            SearchResult loadMoreRow = new SearchResult();
            loadMoreRow.setTitle("加载更多视频源");//当前页面数据过少，加载更多
            loadMoreRow.setDesc("");
            result.add(loadMoreRow);

            if (adapter == null) {
                setupAdapter(result);
            }else{
                results.addAll(result);
                adapter.notifyItemRangeInserted(insert,result.size());
                recyclerView.smoothScrollToPosition(adapter.getItemCount()-result.size()+1);
            }
            autoLoadPending=true;
            ToastMgr.toastShortBottomCenter(getContext(),"当前视频源没有搜索到结果");
            snackbar.show();
        }else{//有数据

            SearchResult loadMoreRow = new SearchResult();
            loadMoreRow.setTitle("加载更多视频源");
            loadMoreRow.setDesc("");
            // The load-more row is appended to the received list itself, so it enters results
            // together with the found rows.
            result.add(loadMoreRow);

            if (adapter == null) {//初始化
                setupAdapter(result);
            }else{
                results.addAll(result);
                adapter.notifyItemRangeInserted(insert,result.size());
                // With 3 existing rows and 5 results plus the load-more row, itemCount is 9 and
                // the target is 9 - 6 + 1 = 4.
                recyclerView.smoothScrollToPosition(adapter.getItemCount()-result.size()+1);
            }
        }
    }

    @Override
    public void showToast(String msg) {

    }

    /**
     * Fills results with the first response and builds the adapter over that list; the click
     * handler treats the load-more row as a "next" request and any other row as a result to open.
     */
    public void setupAdapter(List<SearchResult> result) {
       if (result.size()>0){
           results.addAll(result);
       }
        adapter = new ResultAdapter(V2SearchActivity.this.getContext(), results);
        adapter.setClickListener(new ResultAdapter.ResultClickListener() {
            @Override
            public void onClick(View v, int pos, String sourceKey) {
                cancelAutoLoad();
                // Rows are told apart by title alone: any row titled "加载更多视频源" acts as the
                // load-more control.
                if (results.get(pos).getTitle().equals("加载更多视频源")){
                    if (loadedSourceCount>= MovieSourceManager.getInstance().getSourceCount()){
                        ToastMgr.toastShortBottomCenter(getContext(),"没有更多视频源了");
                        return;
                    }
                    // The "next" request is sent only when removeLast returns true and the view is
                    // still attached.
                    if (adapter.removeLast()){
                        if (presenter.isViewAttached()){
                            presenter.getData(getContext(),keyword,"next");
                            showLoading();
                        }
                    }
                }else{
                    openResult(results.get(pos).getUrl(),results.get(pos).getTitle(),sourceKey);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void cancelAutoLoad() {
        try {
            autoLoadPending=false;
            snackbar.dismiss();
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag and detaching the presenter makes later dismissals and callbacks
        // return without acting.
        autoLoadPending=false;
        presenter.detachView();
    }

    @Override
    public void onClick(View v) {
        cancelAutoLoad();
        switch (v.getId()) {
            case R.id.search_back_v2:
                finish();
                break;
            case R.id.search_more_v2:
                Intent intent = new Intent(getContext(), V3SearchActivity.class);
                intent.putExtra("wd", getIntent().getStringExtra("wd"));
                startActivity(intent);
                break;
        }
    }

    /**
     * The source is found by the key the adapter passes with the click; an empty chapter rule
     * opens the URL in the web launcher, otherwise the visit is saved to history and the chapter
     * screen opens.
     */
    public void openResult(String url,String title,String sourceKey) {
        MovieInfoUse source= MovieSourceManager.getInstance().findSourceByKeyword(sourceKey);
        if (source==null) {
            ToastMgr.toastShortCenter(getContext(), "没有找到相应的视频源，请重试！");
        } else {
            if (TextUtils.isEmpty(source.getChapterFind())) {
                WebLauncher.openPage(this.getContext(), url, null);
            } else {
                Intent intent = new Intent();
                intent.setClass(getContext(), ChapterActivity.class);
                intent.putExtra("MovieInfo", source);
                intent.putExtra("ChapterUrl", url);
                intent.putExtra("MovieTitle", title);
                HeavyTaskUtil.saveHistory(getContext(), source.getTitle(), url, title);
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }
}
