/*
 * Lists the live channels of one channel type in a two-column grid and opens the chosen channel's
 * url in a web page. initView attaches a ChannelPresenter with this fragment as its view, and
 * onDestroyView detaches it. initData asks for the channels of channelType, which setChannelType
 * must set beforehand. showChannels builds the adapter from the first list it receives; while that
 * adapter exists, later lists are only logged.
 */
package com.jalrevio.movienow.ui.daoHang;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseFragment;
import com.jalrevio.movienow.bean.ChannelBean;
import com.jalrevio.movienow.presenter.ChannelPresenter;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.ToastMgr;

import java.util.List;

public class TvLiveChannel extends BaseFragment implements ChannelView {
    private RecyclerView recyclerView;
    private ChannelAdapter adapter;
    private LoadingDialog loadingDialog;
    private ChannelPresenter presenter;

    /**
     * Type passed to the presenter; it stays null unless setChannelType is called.
     */
    private String channelType;

    public TvLiveChannel setChannelType(String channelType) {
        this.channelType = channelType;
        return this;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.result_movie_recy);
        loadingDialog = new LoadingDialog(getContext(), false);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Each channel takes one of the two columns, so two sit in each row.
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // A rebuilt view shows the channels this fragment already holds.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        presenter = new ChannelPresenter();
        presenter.attachView(this);
    }

    @Override
    protected void initData() {
        if (presenter.isViewAttached()) {
            presenter.getData(channelType);
        }
    }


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
        ToastMgr.toastShortBottomCenter(getContext(), msg);
    }


    @Override
    public void showErr(String err) {
        try {
            // Errors only show a message; the list and adapter are left unchanged.
            DebugUtil.showErrorMsg(recyclerView, getContext(), err);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void showChannels(final List<ChannelBean> channels) {
        Log.w("tv_live", "showData: ->size-->" + channels.size());
        // Only the first list builds the adapter; later calls leave the shown channels as they
        // are.
        if (adapter == null) {
            adapter = new ChannelAdapter(getContext(), channels);
            adapter.setOnItemClickListener(new ChannelAdapter.OnItemClickListener() {
                @Override
                public void onClick(View v, int pos) {
                    // Reads from the list captured when the adapter was built, so pos indexes that
                    // first list.
                    openUrl(channels.get(pos).getUrl());
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }


    public void openUrl(String url) {
        WebLauncher.openPage(getContext(), url, null);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tv_channel;
    }

}
