/*
 * Searches the "wd" keyword across the sources in MovieSourceManager in batches, starting up to
 * threadNum background threads per batch that each call SearchAllModel with this activity as the
 * callback view. showResults and showErr post to the UI thread, lower pendingRequests and append
 * rows to the results list. When the last request of a batch reports back, a "加载更多视频源" row is
 * appended, and a snackbar may start the next batch when it is dismissed unless the user cancels
 * it. loadedCount marks where the next batch resumes in the source list. Tapping a result opens it
 * in the chapter screen or the web launcher, depending on its source's chapter rule.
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
import com.jalrevio.movienow.model.SearchAllModel;
import com.jalrevio.movienow.ui.chapter.ChapterActivity;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.HeavyTaskUtil;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.ToastMgr;
import com.jalrevio.movienow.view.ScrollSpeedLinearLayoutManger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchAllActivity extends BaseActivity implements View.OnClickListener, AllResultsView {
    private RecyclerView recyclerView;
    private SyncResultAdapter adapter;
    /**
     * Requests of the current batch still outstanding: reset and raised in loadNextBatch, lowered
     * once per showResults or showErr callback, and the batch counts as finished at zero or below.
     */
    private AtomicInteger pendingRequests=new AtomicInteger(0);
    private LoadingDialog loadingDialog;
    /**
     * Index of the next source to query; a batch covers sources from loadedCount up to
     * loadedCount+threadNum, capped at the source count.
     */
    private int loadedCount=0;
    private List<SearchResult> results =new ArrayList<>();
    /**
     * Item count recorded when a batch finishes; the next finished batch scrolls to one past it,
     * near its own first row.
     */
    private int lastItemCount=0;
    /**
     * Set when a batch finishes; the snackbar starts the next batch on dismissal only while this
     * is still set, and cancelAutoLoad and the snackbar's cancel action clear it.
     */
    private boolean autoLoadPending=false;
    private Snackbar snackbar;
    /**
     * True from initView until onDestroy; UI callbacks that arrive later return before touching
     * any view.
     */
    private boolean alive=false;
    private int threadNum=3;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initView() {
        alive=true;
        loadingDialog = new LoadingDialog(this.getContext(), true);
        findView(R.id.search_back).setOnClickListener(this);
        findView(R.id.search_more_v1).setOnClickListener(this);
        recyclerView = findView(R.id.search_recycler_view);
        LinearLayoutManager layoutManager = new ScrollSpeedLinearLayoutManger(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The stored preference, read with 3 passed as the default, decides how many sources each
        // batch queries.
        threadNum = (int) PreferenceMgr.get(this.getContext(), "vip", "loadThreadNum", 3);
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
                        // A dismissal, whether by timeout or by cancelAutoLoad, starts the next
                        // batch only if the flag is still set and the activity is alive.
                        if (autoLoadPending&&alive){
                            // The next batch is requested only when removeLast returns true for
                            // the trailing load-more row.
                            if (adapter.removeLast()){
                                loadNextBatch();
                            }
                        }
                        super.onDismissed(snackbar, event);
                    }
                });

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        TextView title=findView(R.id.search_title);
        String searchKey= getIntent().getStringExtra("wd");
        title.setText(searchKey+"的搜索结果");
        // First batch, starting from source 0 because loadedCount is still 0.
        loadNextBatch();
    }

    @Override
    protected void onDestroy() {
        alive=false;
        autoLoadPending=true;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Any button press stops a pending auto-load before leaving or opening the V3 search
        // screen.
        cancelAutoLoad();
        switch (v.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.search_more_v1:
                Intent intent = new Intent(getContext(), V3SearchActivity.class);
                intent.putExtra("wd", getIntent().getStringExtra("wd"));
                startActivity(intent);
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
    public synchronized void showErr(String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The decrement runs even after destroy, so every started request is still
                // subtracted exactly once.
                pendingRequests.set(pendingRequests.get()-1);
                if (!alive){
                    return;
                }
                DebugUtil.showErrorMsg(getCurrentFocus(),getContext(),error);
                // Only the callback that ends the batch adds the load-more row, closes the dialog
                // and offers auto-loading; earlier errors only show their message.
                if (pendingRequests.get()<=0) {
                    autoLoadPending=true;
                    SearchResult result=new SearchResult();
                    result.setTitle("加载更多视频源");
                    result.setDesc("");
                    results.add(result);
                    loadingDialog.getInstance(getContext()).dismiss();
                    // If every request so far failed, no adapter exists yet; createAdapter also
                    // stores it in the field used on the next line.
                    if (adapter==null){
                        recyclerView.setAdapter(createAdapter());
                    }
                    adapter.notifyItemInserted(results.size()-1);
                    showAutoLoadHint();
                    // Scrolls to one past the count recorded at the previous batch's end, then
                    // records the new count for the next batch.
                    recyclerView.smoothScrollToPosition(lastItemCount+1);
                    lastItemCount=adapter.getItemCount();
                }
            }
        });
    }

    private void showAutoLoadHint() {
        // The hint is offered only when the list holds at most one item, such as a lone load-more
        // row after batches with no results; once all sources are queried a toast replaces the
        // snackbar.
        if (adapter.getItemCount()<=1){
            if (loadedCount>= MovieSourceManager.getInstance().getSourceCount()) {
                ToastMgr.toastShortBottomCenter(this.getContext(),"没有更多视频源了");
            }else{
                snackbar.show();
            }
        }
    }

    @Override
    public synchronized void showResults(List<SearchResult> results) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pendingRequests.set(pendingRequests.get()-1);
                if (!alive){
                    return;
                }
                // Position of the first new row: with 6 existing rows and 4 new ones this calls
                // notifyItemRangeInserted(6, 4).
                int insert=SearchAllActivity.this.results.size();
                SearchAllActivity.this.results.addAll(results);
                // A newly created adapter reads the already extended list, so no insert
                // notification is sent in that case.
                if (adapter == null) {
                    recyclerView.setAdapter(createAdapter());
                }else{
                    adapter.notifyItemRangeInserted(insert,results.size());
                }
                // Same end-of-batch handling as in showErr, run only by the last callback of the
                // batch.
                if (pendingRequests.get()<=0) {
                    autoLoadPending=true;
                    SearchResult customResult=new SearchResult();
                    customResult.setTitle("加载更多视频源");
                    customResult.setDesc("");
                    SearchAllActivity.this.results.add(customResult);
                    adapter.notifyItemInserted(SearchAllActivity.this.results.size()-1);
                    recyclerView.smoothScrollToPosition(lastItemCount+1);
                    lastItemCount=adapter.getItemCount();
                    loadingDialog.getInstance(getContext()).dismiss();
                    showAutoLoadHint();
                }
            }
        });
    }

    /**
     * Builds the adapter once over the results list and wires its clicks; later calls return the
     * existing one.
     */
    private RecyclerView.Adapter createAdapter() {
        if (adapter != null) {
            return adapter;
        }
        adapter = new SyncResultAdapter(this.getContext(), results);
        adapter.setClickListener(new SyncResultAdapter.SyncItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                //open the video page
                cancelAutoLoad();
                // Rows are told apart by title alone: any row titled "加载更多视频源" acts as the
                // load-more control.
                if (results.get(position).getTitle().equals("加载更多视频源")){
                    if (loadedCount>= MovieSourceManager.getInstance().getSourceCount()){
                        ToastMgr.toastShortBottomCenter(getContext(),"没有更多视频源了");
                        return;
                    }
                    if (adapter.removeLast()){
                        loadNextBatch();
                    }
                    return;
                }else{
                    // The row's fromMovieInfo value is the key for the source rule lookup; a
                    // failed lookup shows a toast and opens nothing.
                    MovieInfoUse movieInfoUse= MovieSourceManager.getInstance().findSourceByKeyword(results.get(position).getFromMovieInfo());
                    if (movieInfoUse == null) {
                        ToastMgr.toastShortBottomCenter(getContext(), "获取规则失败！");
                        return;
                    }else{
                        // An empty chapter rule opens the URL in the web launcher; otherwise the
                        // chapter screen gets the source, URL and title, and the visit is saved to
                        // history before it starts.
                        if (movieInfoUse.getChapterFind().equals("")) {
                            openUrl(results.get(position).getUrl());
                        }else {
                            String chapterfinderClass=movieInfoUse.getChapterFind();
                            if (TextUtils.isEmpty(chapterfinderClass)){
                                WebLauncher.openPage(getContext(),results.get(position).getUrl(),null);
                            }else{
                                Intent intent = new Intent();
                                intent.setClass(getContext(), ChapterActivity.class);
                                intent.putExtra("MovieInfo",movieInfoUse);
                                intent.putExtra("ChapterUrl",results.get(position).getUrl());
                                intent.putExtra("MovieTitle",results.get(position).getTitle());
                                HeavyTaskUtil.saveHistory(getContext(),movieInfoUse.getTitle(),results.get(position).getUrl(),results.get(position).getTitle());
                                getContext().startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
        return adapter;
    }

    /**
     * Starts the next batch, e.g. with threadNum 3 and 5 sources, the first call queries sources 0
     * to 2 and sets loadedCount to 3, and the second queries 3 and 4 and sets it to 5.
     */
    private synchronized void loadNextBatch() {
        showLoading();
        pendingRequests.set(0);
        final String keyword=getIntent().getStringExtra("wd");
        //start new request
        final int sourceCount= MovieSourceManager.getInstance().getSourceCount();
        int i=loadedCount;
        for (;i<loadedCount+threadNum&&i<sourceCount;i++){
            // Each started request adds one that its own callback subtracts later.
            pendingRequests.set(pendingRequests.get()+1);
            final int finalI = i;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Exceptions from the model call go to showErr, so a failed source still
                        // counts toward ending the batch.
                        new SearchAllModel().get(MovieSourceManager.getInstance().getSource(finalI), finalI, keyword, SearchAllActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErr(e.toString());
                    }
                }
            }).start();
        }
        // Same as setting loadedCount to i, the first source not queried.
        loadedCount+=(i-loadedCount);
    }

    private void cancelAutoLoad() {
        try {
            // The flag is cleared before dismissing so the dismissal callback does not start a
            // batch; exceptions from dismiss are printed and ignored.
            autoLoadPending=false;
            snackbar.dismiss();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void openUrl(String url) {
        WebLauncher.openPage(this.getContext(), url, null);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void showToast(String msg) {

    }
}
