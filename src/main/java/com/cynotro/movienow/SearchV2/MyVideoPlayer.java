package com.cynotro.movienow.SearchV2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.jzvd.JZVideoPlayerStandard;

import com.jalrevio.movienow.util.ToastMgr;

/**
 * Player view that uses the standard layout, adds a toast after onStateError() and clears the
 * saved position after onAutoCompletion().
 */
public class MyVideoPlayer extends JZVideoPlayerStandard {

    /**
     * The layout resource comes from the com.jalrevio.movienow R class, not a class in this package.
     */
    @Override
    public int getLayoutId() {
        return com.jalrevio.movienow.R.layout.jz_layout_standard;
    }

    public MyVideoPlayer(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor is what XML inflation uses; V3VideoPlayer casts its inflated
     * view to this class.
     */
    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStateError() {
        // The base onStateError() runs first; the toast is shown only after it returns.
        super.onStateError();
        ToastMgr.toastShortCenter(getContext(), "错误");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v, event);
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        // Runs only after the base onAutoCompletion() has finished.
        cn.jzvd.JZUtils.clearSavedProgress(getContext(), getCurrentUrl());
    }
}
