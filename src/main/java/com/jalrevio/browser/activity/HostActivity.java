/*
 * Lists the ad-blocking host rules and, when the screen is opened with an ads extra, merges those
 * hosts into the saved rules first. It reports how many were new.
 */
package com.jalrevio.browser.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrevio.browser.setup.BrowserSetup;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.util.ToastMgr;

import java.util.List;

/**
 * The ad-blocking host rules: the web screens load nothing from these hosts or their subdomains.
 * The ads extra (an "ad" share: one host a line) adds the hosts not yet listed.
 */
public class HostActivity extends BaseActivity {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_host);
    }

    @Override
    protected void initView() {
        try {
            // getSupportActionBar can return null, and the catch keeps a missing action bar from
            // closing the screen.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // load also refreshes the host set that isBlocked checks, so the list and the blocking
        // stay in step.
        List<String> hosts = BrowserSetup.load(getContext());
        String ads = getIntent().getStringExtra("ads");
        if (!TextUtils.isEmpty(ads)) {
            int before = hosts.size();
            // The old rules and the new text are saved as one text, and load drops repeats and
            // blanks when it reads them back. The size change therefore counts only the new
            // distinct hosts: 3 listed, with ads "a.com\nb.com" where a.com is already listed,
            // gives 4 and a count of 1.
            hosts = BrowserSetup.save(getContext(), TextUtils.join("\n", hosts) + "\n" + ads);
            ToastMgr.toastShortBottomCenter(getContext(), "已导入" + (hosts.size() - before) + "条拦截规则");
        }
        ListView listView = findView(R.id.host_list);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, hosts));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the super call still runs.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
