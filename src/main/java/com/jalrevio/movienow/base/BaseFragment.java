/*
 * Base fragment that inflates its layout on each onCreateView, caches view lookups, and defers
 * initData until the view exists and the fragment has been marked visible. Each instance also owns
 * a request key that onDestroy removes before the superclass teardown.
 */
package com.jalrevio.movienow.base;

import lib.net.http.HttpCycleContext;
import lib.net.http.HttpTaskHandler;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements HttpCycleContext {

    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    @Override
    public void onDestroy() {
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
        super.onDestroy();
    }

    private boolean isVisible = false;
    private boolean isInitView = false;
    /**
     * Stays true until initData has run, so data loads at most once per instance even as
     * visibility toggles.
     */
    private boolean isFirstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(getLayoutId(), container, false);
        mViews = new SparseArray<>();
        initView();
        isInitView = true;
        // Covers the case where setUserVisibleHint(true) arrived before the view was built.
        // Without this call, that fragment would never load.
        lazyLoadData();
        return convertView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            isVisible = true;
            lazyLoadData();
        } else {
            isVisible = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs initData only when both flags are set. Trace: a visible hint arriving first sets
     * isVisible but not isInitView, so nothing happens; onCreateView then sets isInitView and
     * loads. If setUserVisibleHint(true) is never called, initData never runs.
     */
    private void lazyLoadData() {
        if (!isFirstLoad) {
            return;
        }
        if (isVisible && isInitView) {
            initData();
            isFirstLoad = false;
        }
    }

    private View convertView;
    private SparseArray<View> mViews;

    /**
     * Returns null before onCreateView. Otherwise it checks the SparseArray first and calls
     * findViewById only on a miss, storing the result so repeated lookups of an id cost one
     * search.
     */
    protected <E extends View> E findView(int viewId) {
        if (convertView != null) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (E) view;
        } else {
            return null;
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();
}
