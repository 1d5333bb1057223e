/*
 * Hosts the TV live screen: initView adds a TvLiveMain fragment to tv_main_container. The back
 * view closes the activity, and the menu view opens WebActivity with the tvLiveMore string as its
 * "url" extra.
 */
package com.cynotro.movienow.DaoHang;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.browser.activity.WebActivity;

public class TvLiveActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tv_live_main);
    }

    @Override
    protected void initView() {
        findView(R.id.tv_menu).setOnClickListener(this);
        TvLiveMain tvLiveMain = new TvLiveMain();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.tv_main_container, tvLiveMain);
        transaction.show(tvLiveMain);
        // Unlike commit(), commitAllowingStateLoss does not throw if the state is already saved,
        // but the change can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        findView(R.id.tv_menu).setOnClickListener(this);
        findView(R.id.tv_search_back).setOnClickListener(this);
    }

    //点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search_back:
                finish();
                break;
            case R.id.tv_menu:
                Intent intent = new Intent(getContext(), WebActivity.class);
                // WebActivity receives the address under the "url" key, as it does in
                // TvLiveChannel.openWeb.
                intent.putExtra("url", getString(R.string.tvLiveMore));
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
