/*
 * Inflates the subclass layout, lets the subclass bind its views, and calls loadData at most once.
 * The two conditions are that the view exists and the fragment has been told it is visible to the
 * user. onCreateView and setUserVisibleHint each set one flag and then call tryLoadData, so
 * whichever arrives last starts the load.
 */
package com.jalrevio.movienow.core.develop.Base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    private View contentView;
    private SparseArray<View> views;
    private boolean userVisible = false;//用户可见
    private boolean viewCreated = false;//视图完成
    /**
     * Starts true and is cleared after the first load and never set again, so a recreated view or
     * a repeated visible hint does not reload.
     */
    private boolean dataLoaded = true;//是否还需要加载数据

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        views = new SparseArray<>();
        initViews();
        // Set only after initViews so that loadData never runs before the subclass has bound its
        // views.
        viewCreated = true;
        tryLoadData();
        return contentView;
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
            userVisible = true;
            // If the view is not created yet, this call does nothing and onCreateView triggers the
            // load later.
            tryLoadData();
        } else userVisible = false;
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void tryLoadData() {
        if (!dataLoaded) return;
        if (userVisible && viewCreated) {
            loadData();
            dataLoaded = false;
        }
    }


    /**
     * 设置根布局资源id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void initViews();

    /**
     * 加载数据
     */
    protected abstract void loadData();

}
