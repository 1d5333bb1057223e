package com.cynotro.movienow.SearchV2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.jzvd.JZVideoPlayerStandard;

import com.cynotro.movienow.Util.ToastMgr;

/**
 * Player view that uses the standard layout and adds a toast after l() and an extra call after
 * y().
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
    public void l() {
        // The base l() runs first; the toast is shown only after it returns.
        super.l();
        ToastMgr.ToastShortCenter(getContext(), "错误");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v, event);
    }

    @Override
    public void c(Context context) {
        super.c(context);
    }

    @Override
    public void e() {
        super.e();
    }

    @Override
    public void g() {
        super.g();
    }

    @Override
    public void h() {
        super.h();
    }

    @Override
    public void j() {
        super.j();
    }

    @Override
    public void k() {
        super.k();
    }

    @Override
    public void m() {
        super.m();
    }

    @Override
    public void a(int screen, int delayTime) {
        super.a(screen, delayTime);
    }

    @Override
    public void b(int screen, int delayTime) {
        super.b(screen, delayTime);
    }

    @Override
    public void y() {
        super.y();
        // Runs only after the base y() has finished.
        cn.jzvd.e.a(getContext(), c);
    }

    @Override
    public void z() {
        super.z();
    }
}
