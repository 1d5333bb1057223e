/*
 * Shows the download queue as a ListView that is rebuilt from App.downloadManager each time a
 * RefreshDownloadingListEvent arrives, and once in onCreate. The activity is registered on
 * EventBus from onCreate until onDestroy, so it also refreshes while it is in the background.
 * refresh copies the manager's list into tasks, and TaskAdapter renders only from that copy.
 */
package com.jalrevio.movienow.ui.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrevio.movienow.App;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.ui.event.RefreshDownloadingListEvent;
import com.jalrevio.movienow.ui.setting.entity.DownloadTask;
import com.jalrevio.movienow.ui.setting.util.FileUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The download centre: the queued, running and failed tasks of App.downloadManager with their
 * progress, read again on every RefreshDownloadingListEvent. A finished task leaves the list.
 */
public class DownloadCenterActivity extends AppCompatActivity {

    /**
     * The same list object is refilled in place by refresh, so download threads never change what
     * the adapter indexes. The DownloadTask objects themselves are shared, so progress and status
     * are read live at bind time.
     */
    private final List<DownloadTask> tasks = new ArrayList<>();

    private TaskAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_center);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ListView listView = findViewById(R.id.download_center_list);
        listView.setEmptyView(findViewById(R.id.download_center_empty));
        adapter = new TaskAdapter();
        listView.setAdapter(adapter);
        EventBus.getDefault().register(this);
        // This must come after the adapter is created, because refresh notifies it.
        refresh();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * DownloadManager posts from worker threads. MAIN delivery lets refresh touch the adapter and
     * views safely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDownloadingListEvent(RefreshDownloadingListEvent event) {
        refresh();
    }

    private void refresh() {
        tasks.clear();
        // getTaskList returns a copy in which succeeded tasks are already removed. That is why a
        // finished task disappears from the list.
        tasks.addAll(App.downloadManager.getTaskList());
        adapter.notifyDataSetChanged();
    }

    private class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when the ListView has no recycled view to reuse.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_task, parent, false);
            }
            DownloadTask task = tasks.get(position);
            // When the source page title is empty, the file name is used instead.
            String title = TextUtils.isEmpty(task.getSourcePageTitle()) ? task.getFileName() : task.getSourcePageTitle();
            ((TextView) convertView.findViewById(R.id.download_task_title)).setText(title);
            ((ProgressBar) convertView.findViewById(R.id.download_task_progress)).setProgress(task.getProgress());
            String state;
            // Any status other than running or failed shows as waiting. Succeeded tasks never
            // reach this point, because they are no longer in the list.
            if (task.getStatus() == DownloadTask.STATUS_RUNNING) {
                state = "下载中 " + task.getProgress() + "%  " + FileUtils2.formatSize(task.getDownloadedSize());
            } else if (task.getStatus() == DownloadTask.STATUS_FAILED) {
                state = "下载失败";
            } else {
                state = "等待中";
            }
            ((TextView) convertView.findViewById(R.id.download_task_state)).setText(state);
            return convertView;
        }
    }
}
