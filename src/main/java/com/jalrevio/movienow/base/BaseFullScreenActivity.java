/*
 * Base for full-screen screens with the same creation sequence as BaseActivity: initLayout, a
 * transparent status bar, initView, action-bar elevation, then processLogic. It reports resume and
 * pause to the analytics agent. Requests are tagged with a per-instance key that onDestroy removes
 * before the superclass teardown.
 */
package com.jalrevio.movienow.base;

import lib.net.http.HttpCycleContext;
import lib.net.http.HttpTaskHandler;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.util.Helper;
import com.githang.statusbar.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFullScreenActivity extends AppCompatActivity implements HttpCycleContext {

    /**
     * Derived from hashCode at construction and returned by getHttpTaskKey, so requests made under
     * this key are dropped in onDestroy.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    @Override
    protected void onDestroy() {
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(savedInstanceState);
        // Tints the status bar transparent. initLayout has already set the content view by this
        // point.
        int color = getResources().getColor(R.color.transparent);
        StatusBarCompat.setStatusBarColor(this, color);
        initView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Half of one dp in pixels. The call is wrapped because getSupportActionBar is
                // null when the theme has no action bar.
                getSupportActionBar().setElevation(Helper.dpToPx(getContext(), 1) / 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        processLogic(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    protected <VT extends View> VT findView(@IdRes int id) {
        return findViewById(id);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected Context getContext() {
        return this;
    }

    protected abstract void initLayout(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void processLogic(Bundle savedInstanceState);

}
