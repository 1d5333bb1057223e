/*
 * Hosts a TvLiveMain fragment in tv_main_container and has two buttons. The menu button opens the
 * page named by the tvLiveMore string resource, and the back button finishes the activity.
 */
package com.jalrevio.movienow.ui.daoHang;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;

public class TvLiveActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tv_live_main);
    }

    @Override
    protected void initView() {
        findView(R.id.tv_menu).setOnClickListener(this);

        TvLiveMain fragment = new TvLiveMain();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.tv_main_container, fragment);
        ft.show(fragment);
        // commitAllowingStateLoss commits even after the state has been saved, so the change can
        // be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }


    @Override
    protected void processLogic(Bundle savedInstanceState) {
        findView(R.id.tv_menu).setOnClickListener(this);
        findView(R.id.tv_search_back).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_menu) {
            WebLauncher.openPage(getContext(), getString(R.string.tvLiveMore), null);
        } else if (id == R.id.tv_search_back) {
            finish();
        }
    }

}
