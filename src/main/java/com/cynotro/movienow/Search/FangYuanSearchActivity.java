/*
 * Shows search results for the "wd" keyword in a vertical list and opens an episode list for the
 * tapped result. initView attaches a FySearchPresenter to this activity, wires the three header
 * buttons and sets up the list. processLogic asks the presenter for data, which comes back through
 * onResultsLoaded or showErr. Tapping a result passes its keyword and source to
 * FangYuanChapterActivity.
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
import com.jalrevio.movienow.bean.FyVideoBean;
import com.cynotro.movienow.Presenter.FySearchPresenter;
import com.cynotro.movienow.Setting.SearchSettingActivity;
import com.jalrevio.movienow.util.DebugUtil;
import com.cynotro.movienow.Util.Helper;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.ToastMgr;

import java.util.List;

public class FangYuanSearchActivity extends BaseActivity implements View.OnClickListener, FyVideoView {

    private RecyclerView recyclerView;

    private LoadingDialog loadingDialog;

    private FySearchPresenter presenter;

    private FyVideoAdapter adapter;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initView() {

        presenter = new FySearchPresenter();
        presenter.attachView(this);

        loadingDialog = new LoadingDialog(getContext(), true);

        findView(R.id.search_back).setOnClickListener(this);
        findView(R.id.search_go).setOnClickListener(this);
        findView(R.id.search_setting).setOnClickListener(this);

        recyclerView = findView(R.id.search_recycleview);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

        // The search runs only while the presenter still holds this view, and the loading dialog
        // is shown right after the request.
        if (presenter.isViewAttached()) {
            presenter.getData(getIntent().getStringExtra("wd"));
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
    public void onResultsLoaded(final List<FyVideoBean> results) {
        hideLoading();
        // A null result shows a toast, while an empty list gives an empty list view.
        if (results == null) {
            ToastMgr.toastShortBottomCenter(getContext(), "没有相关数据");
        } else {

            // Built only for the first set of results; later results are ignored once the adapter
            // exists.
            if (presenter.isViewAttached() && adapter == null) {
                adapter = new FyVideoAdapter(getContext(), results);
                adapter.setCallback(new FyVideoAdapter.Callback() {
                    @Override
                    public void onClick(View view, int position) {
                        // Every "推荐-" in the source name is removed, so "推荐-X" is passed on as
                        // "X".
                        openChapters(results.get(position).getKeyword(), results.get(position).getFrom().replace("推荐-", ""));
                    }
                });
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.search_go:
                // A new search opens SearchAllActivity rather than reloading this screen.
                Helper.showSearchEditText(this, getContext(), new Helper.OnSearchListener() {
                    @Override
                    public void onSearch(String word) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), SearchAllActivity.class);
                        intent.putExtra("wd", word);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.search_setting:
                Intent intent = new Intent();
                intent.setClass(getContext(), SearchSettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The "wd" and "from" extras are the keys FangYuanChapterActivity reads in processLogic.
     */
    public void openChapters(String keyword, String from) {
        Intent intent = new Intent();
        intent.setClass(getContext(), FangYuanChapterActivity.class);
        intent.putExtra("wd", keyword);
        intent.putExtra("from", from);
        startActivity(intent);
    }
}
