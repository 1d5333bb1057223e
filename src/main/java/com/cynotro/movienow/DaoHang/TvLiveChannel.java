/*
 * Shows the channels of one listing url in a two-column grid. setUrl stores the url in the
 * arguments, and initView reads it back, creates a ChannelPresenter and attaches this view to it.
 * initData asks the presenter to load the url while the view is attached. Results come back
 * through the ChannelView methods implemented here, and showChannels builds the adapter.
 * onDestroyView detaches the presenter, pairing with the attach in initView. Tapping a channel
 * opens its url in WebActivity.
 */
package com.cynotro.movienow.DaoHang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseFragment;
import com.jalrevio.movienow.bean.ChannelBean;
import com.jalrevio.movienow.presenter.ChannelPresenter;
import com.jalrevio.movienow.ui.daoHang.ChannelView;
import com.jalrevio.browser.activity.WebActivity;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.ToastMgr;

import java.util.List;

public class TvLiveChannel extends BaseFragment implements ChannelView {
    private String url;
    private RecyclerView recyclerView;
    private ChannelAdapter adapter;
    private ChannelPresenter presenter;
    private LoadingDialog loadingDialog;

    /**
     * Returns this so TvLiveMain can chain it after the constructor; initView reads the url back
     * from the arguments.
     */
    public TvLiveChannel setUrl(String url) {
        this.url = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_result_movie;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.result_movie_recy);
        url = getArguments().getString("url");
        loadingDialog=new LoadingDialog(getContext(),false);
        // Every position returns span 1, so each channel takes one of the two columns.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // A rebuilt view shows the channels already loaded, as initData runs only once.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        presenter = new ChannelPresenter();
        presenter.attachView(this);
    }

    @Override
    protected void initData() {
        // Loads only while the presenter still holds this view.
        if (presenter.isViewAttached()) {
            presenter.getData(url);
        }
    }

    //生命周期需要断开V和P之间的联系
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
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
        ToastMgr.toastShortBottomCenter(getContext(),msg);
    }

    @Override
    public void showErr(String msg) {
        DebugUtil.showErrorMsg(getActivity().getCurrentFocus(),getContext(),msg);
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void showChannels(final List<ChannelBean> channels) {
        Log.w("tv_live", "showData: ->size-->" + channels.size());
        // The adapter is built only on the first call; a later call keeps the first list and only
        // logs its size.
        if (adapter == null) {
            adapter = new ChannelAdapter(getContext(), channels);
            adapter.setOnChannelClickListener(new ChannelAdapter.OnChannelClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // The listener holds the list from the first call, the same list given to the
                    // adapter, so positions match.
                    openWeb(channels.get(position).getUrl());
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    public void openWeb(String url) {
        Intent intent = new Intent();
        intent.setClass(getContext(), WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
