/*
 * Fragment base that inflates the subclass layout, runs initViews, and delays loadData until the
 * view exists and the fragment has been marked visible. Both onCreateView and a true
 * setUserVisibleHint call lazyLoad, so whichever comes second starts the load. loadPending limits
 * it to one load per instance. A fragment that never gets a true hint never loads.
 */
package com.cynotro.movienow.develop.Base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    private boolean userVisible = false;//是否可见
    private boolean viewCreated = false;//view已经初始化完
    /**
     * Cleared after the first load and never set again, so a recreated view does not load a second
     * time.
     */
    private boolean loadPending = true;//默认doData

    protected abstract void initViews();

    protected abstract void loadData();

    protected abstract int getLayoutId();

    private View rootView;
    private SparseArray<View> viewCache;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        viewCache = new SparseArray<>();
        initViews();
        // Set only after initViews, so loadData never runs before the subclass has bound its
        // views.
        viewCreated = true;
        lazyLoad();
        return rootView;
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
            lazyLoad();

        } else {
            userVisible = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    // Loads data only once, after the view exists and the fragment is visible
    private void lazyLoad() {
        if (loadPending && userVisible && viewCreated) {
            loadData();
            loadPending = false;
        }
    }
}
