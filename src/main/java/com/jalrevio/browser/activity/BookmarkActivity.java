/*
 * Loads the saved list from webList.txt into webs and merges any sites passed in the launching
 * intent. It rewrites the file only when at least one site was new, then lists the titles. The
 * ArrayAdapter holds only titles, in the same order as webs, so a tapped position indexes webs to
 * find the url handed to WebLauncher.
 */
package com.jalrevio.browser.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.util.FileUtils;
import com.jalrevio.movienow.util.ToastMgr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved sites, kept in webList.txt as a JSON array of {title, url} (the payload of a "webs"
 * share, which MainService backs up). A tap opens one in the web page. The addWeb extra
 * ("title￥url") adds a site, the webs extra imports a shared list; a url already saved is skipped.
 */
public class BookmarkActivity extends BaseActivity {

    /**
     * Parsed entries, each a JSONObject with title and url. Their order must match the adapter's
     * rows.
     */
    private List<JSONObject> webs;
    private ArrayAdapter<String> adapter;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bookmark);
    }

    @Override
    protected void initView() {
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = findView(R.id.bookmark_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WebLauncher.openPage(getContext(), webs.get(position).getString("url"), null);
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Starts as an empty list, so a missing, empty or unreadable file still leaves a list that
        // add can append to.
        webs = new ArrayList<>();
        try {
            if (FileUtils.exist(getContext(), "webList.txt")) {
                String data = FileUtils.read(getContext(), "webList.txt");
                if (!TextUtils.isEmpty(data)) {
                    webs = JSON.parseArray(data, JSONObject.class);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Counts only the sites actually appended. Duplicates add 0, so re-importing the same
        // share writes nothing and shows no toast.
        int added = 0;
        String addWeb = getIntent().getStringExtra("addWeb");
        if (!TextUtils.isEmpty(addWeb)) {
            String[] parts = addWeb.split("￥");
            added += add(parts[0], parts[1]);
        }
        String shared = getIntent().getStringExtra("webs");
        if (!TextUtils.isEmpty(shared)) {
            // Each shared entry goes through add, so urls already saved, or seen earlier in the
            // same share, are skipped.
            for (JSONObject web : JSON.parseArray(shared, JSONObject.class)) {
                added += add(web.getString("title"), web.getString("url"));
            }
        }
        if (added > 0) {
            FileUtils.write(getContext(), "webList.txt", JSON.toJSONString(webs));
            ToastMgr.toastShortBottomCenter(getContext(), "已添加" + added + "个网站");
        }
        // The adapter is filled only after merging, so new sites appear and row i matches webs
        // entry i.
        for (JSONObject web : webs) {
            adapter.add(web.getString("title"));
        }
    }

    /**
     * Returns 1 when url is new and appended, and 0 when an entry with the same url exists. Titles
     * are not compared, so a different title for a saved url is dropped.
     */
    private int add(String title, String url) {
        for (JSONObject web : webs) {
            if (web.getString("url").equals(url)) {
                return 0;
            }
        }
        JSONObject web = new JSONObject();
        web.put("title", title);
        web.put("url", url);
        webs.add(web);
        return 1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
