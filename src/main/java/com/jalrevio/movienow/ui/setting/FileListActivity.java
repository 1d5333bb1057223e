/*
 * Lists the downloaded videos held by DownCenterManager and plays a chosen item, together with up
 * to two following items as a playlist. The list field is shared with the inner adapter, which
 * reads it on every call, so a RefreshLocalVideoListEvent that swaps in a new list only needs
 * notifyDataSetChanged. Each played item's URL, built by buildPlayUrl, is saved under the
 * "lastChapterUrl" preference. setupList matches that value against the list to offer a resume
 * prompt, and playEpisode compares against it to pass the player a same-video flag. currentIndex
 * records the item last played, is moved forward by sticky DownListClickEvent events, and drives
 * the next-episode prompt in onResume.
 */
package com.jalrevio.movienow.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.DowningMovie;
import com.jalrevio.movienow.core.player.PlayerLauncher;
import com.jalrevio.movienow.ui.event.AppDownloadTaskEvent;
import com.jalrevio.movienow.ui.event.DownListClickEvent;
import com.jalrevio.movienow.ui.event.RefreshLocalVideoListEvent;
import com.jalrevio.movienow.ui.setting.util.FileUtils2;
import com.jalrevio.movienow.ui.setting.download.DownCenterManager;
import com.jalrevio.movienow.ui.setting.entity.LocalVideoInfo;
import com.jalrevio.movienow.util.Helper;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.ToastMgr;
import com.githang.statusbar.StatusBarCompat;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileListActivity extends AppCompatActivity {

    /**
     * Holds the rows and also anchors every Snackbar this screen shows.
     */
    private ListView listView;
    /**
     * Shared with FileListAdapter, which reads it on each call. onRefreshLocalVideoListEvent
     * replaces the reference, and every index in this class is checked against its current size.
     */
    private List<LocalVideoInfo> localVideoInfos;
    private TextView downloadCenterButton;
    /**
     * Shown by setupList only when the list starts empty, and closed by the first refresh event.
     */
    private LoadingDialog loadingDialog;
    /**
     * Makes only the first RefreshLocalVideoListEvent close the loading dialog; later refreshes
     * just redraw the list.
     */
    private boolean firstLoad = true;

    /**
     * 当前播放的集数
     */
    private int currentIndex = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);

        // The action bar calls are wrapped because getSupportActionBar returns null when the theme
        // has no action bar. Half of 1 dp gives a thin shadow under it.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                getSupportActionBar().setElevation(Helper.dpToPx(thisContext(), 1) / 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // initViews must run first, because setupList uses listView, downloadCenterButton and
        // loadingDialog.
        initViews();

        setupList();

        // Registered only once the list exists: a sticky DownListClickEvent is delivered during
        // register and reads it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        // Returns to the nothing-played value, so no stale index survives into onResume logic.
        currentIndex = -2;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTitle("我的下载");

        listView = findViewById(R.id.listView);
        downloadCenterButton = findViewById(R.id.goFileListButton);
        // Created here but shown only by setupList when there is nothing to list yet.
        loadingDialog = new LoadingDialog(FileListActivity.this, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_list_right_top, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Both R.id.downloading and the button wired in setupList open DownloadCenterActivity. The
        // super result is returned for every item, including those handled here.
        switch (item.getItemId()) {
            case (R.id.add):
                showAddDialog();
                break;
            case (R.id.downloading):
                startActivity(new Intent(FileListActivity.this, DownloadCenterActivity.class));
                break;
            case (android.R.id.home):
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects a title and URL and hands them on as an AppDownloadTaskEvent wrapping a
     * DowningMovie. Whoever subscribes to that event starts the download.
     */
    private void showAddDialog() {
        View rootView = LayoutInflater.from(thisContext()).inflate(R.layout.view_dialog_web_add, null, false);
        final EditText titleEdit = rootView.findViewById(R.id.web_add_title);
        final EditText urlEdit = rootView.findViewById(R.id.web_add_url);
        titleEdit.setHint("视频名称");
        urlEdit.setHint("下载地址");

        new AlertDialog.Builder(thisContext()).setTitle("新建下载任务")
                .setView(rootView)
                .setCancelable(true)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String title = titleEdit.getText().toString();
                        String url = urlEdit.getText().toString();

                        // Both fields are required. The dialog closes in either branch, so an
                        // incomplete entry is dropped after the toast and must be typed again.
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                            AppDownloadTaskEvent taskEvent = new AppDownloadTaskEvent(
                                    new DowningMovie(title, url));
                            EventBus.getDefault().post(taskEvent);
                            dialog.dismiss();
                        } else {
                            ToastMgr.toastShortCenter(thisContext(), "请输入完整信息");
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }


    private void setupList() {
        downloadCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FileListActivity.this, DownloadCenterActivity.class));
            }
        });

        // An empty list at start shows the loading dialog, which stays up until
        // onRefreshLocalVideoListEvent delivers the first list.
        localVideoInfos = DownCenterManager.getInstance().getLocalVideoInfoArrayList();
        if (localVideoInfos.size() < 1)
            loadingDialog.getInstance(FileListActivity.this).show();
        else
            loadingDialog.getInstance(FileListActivity.this);
        listView.setAdapter(new FileListAdapter(FileListActivity.this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the ViewHolder set in getView, whose info is rebound on every bind,
                // so a recycled row still yields its current item.
                ViewHolder holder = (ViewHolder) view.getTag();
                LocalVideoInfo localVideoInfo = holder.info;
                playEpisode(localVideoInfo, position);
            }
        });


        //上次播放提醒
        String lastChapterUrl = (String) PreferenceMgr.get(thisContext(), "lastChapterUrl", "");
        gotoThis:
        {
            if (lastChapterUrl != null && !lastChapterUrl.equals("") &&
                    (lastChapterUrl.contains("127.0.0") || lastChapterUrl.startsWith("file"))) {
                int chapterIndex = -1;
                for (int i = 0; i < localVideoInfos.size(); i++) {
                    String fileName = new File(localVideoInfos.get(i).getLocalPath()).getName();
                    // Matching rebuilds each item's play URL the way playEpisode stores it. The
                    // first matching index wins.
                    if (!lastChapterUrl.equals(buildPlayUrl(11111, fileName, localVideoInfos.get(i)))) {
                        continue;
                    }
                    chapterIndex = i;
                    //如果在列表中找到了上次的播放记录，就提醒
                    break;
                }
                // With no match the labelled block is left, so no Snackbar appears.
                if (chapterIndex == -1) {
                    break gotoThis;
                }
                String lastChapterFileName = localVideoInfos.get(chapterIndex).getFileName();
                final int finalChapterIndex = chapterIndex;
                // Shows for 5750 ms. The action replays the matched index through playEpisode, so
                // it also rebuilds the playlist and updates the stored URL.
                Snackbar.make(listView, "上次播放到" + lastChapterFileName, 5750).setAction("续播", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playEpisode(localVideoInfos.get(finalChapterIndex), finalChapterIndex);
                    }
                }).show();
            }
        }
    }

    /**
     * Saves the item as the last played, then launches the player with the item alone or with the
     * next one or two items as a playlist. The choice depends on how many items follow position.
     */
    private void playEpisode(LocalVideoInfo localVideoInfo, int position) {
        int nextPosition = position + 1;
        // Rejects positions at or past the end. For example, with 4 items and position 4,
        // nextPosition 5 > 4 gives a toast and nothing plays.
        if (nextPosition > localVideoInfos.size()) {
            ToastMgr.toastShortBottomCenter(thisContext(), "集数错误或者没有下一集！");
            return;
        }

        currentIndex = position;
        Log.w("FileListActivity", "click: touchStatus--->" + currentIndex);
        String fileName = new File(localVideoInfos.get(position).getLocalPath()).getName();
        String lastChapterUrl = (String) PreferenceMgr.get(FileListActivity.this, "lastChapterUrl", "");
        // Compared before the put below overwrites the stored URL. Doing it afterwards would make
        // the flag always true.
        boolean sameMovie = lastChapterUrl.equals(buildPlayUrl(11111, fileName, localVideoInfo));
        PreferenceMgr.put(FileListActivity.this, "lastChapterUrl", buildPlayUrl(11111, fileName, localVideoInfo));
        PreferenceMgr.put(FileListActivity.this, "lastChapterTitle", localVideoInfo.getFileName());

        //后面就一集
        if (localVideoInfos.size() - position - 1 < 1) {
            PlayerLauncher.launch(FileListActivity.this, localVideoInfo.getFileName(),
                    buildPlayUrl(11111, fileName, localVideoInfo), sameMovie);
        }
        //后面就两集
        else if (localVideoInfos.size() - position - 1 < 2) {
            String nextFileName = new File(localVideoInfos.get(nextPosition).getLocalPath()).getName();
            // Empty strings fill the unused third title and URL slots.
            PlayerLauncher.launchPlaylist(FileListActivity.this, localVideoInfo.getFileName(),
                    localVideoInfos.get(nextPosition).getFileName(), "",
                    buildPlayUrl(11111, fileName, localVideoInfo),
                    buildPlayUrl(11111, nextFileName, localVideoInfos.get(nextPosition)), "",
                    sameMovie);
        }
        //后面至少3集
        else {
            String title1 = localVideoInfo.getFileName();
            String title2 = localVideoInfos.get(nextPosition).getFileName();
            String title3 = localVideoInfos.get(position + 2).getFileName();

            String nextFileName = new File(localVideoInfos.get(nextPosition).getLocalPath()).getName();
            String thirdFileName = new File(localVideoInfos.get(position + 2).getLocalPath()).getName();
            PlayerLauncher.launchPlaylist(FileListActivity.this, title1, title2, title3,
                    buildPlayUrl(11111, fileName, localVideoInfo),
                    buildPlayUrl(11111, nextFileName, localVideoInfos.get(nextPosition)),
                    buildPlayUrl(11111, thirdFileName, localVideoInfos.get(position + 2)),
                    sameMovie);
        }
    }

    private String buildPlayUrl(int httpPort, String fileName, LocalVideoInfo localVideoInfo) {
        String url = "";
        if ("video/m3u8".equals(localVideoInfo.getVideoType()))
            url = "http://127.0.0.1:" + String.valueOf(httpPort) + "/" + fileName + "/index.m3u8";
        else
            url = "file://" + localVideoInfo.getLocalPath();
        return url;
    }

    @Override
    public void onResume() {
        Log.w("FileListActivity", "onResume: touchStatus--->" + currentIndex);
        // currentIndex stays negative until playEpisode or onDownListClickEvent sets it. Before that,
        // resuming shows nothing.
        if (currentIndex >= 0) {
            // Guards against a list that shrank after a refresh. For example, currentIndex 3 with
            // 3 items skips the prompt.
            if (currentIndex + 1 > localVideoInfos.size()) {
                super.onResume();
                return;
            }

            String chapterName = localVideoInfos.get(currentIndex).getFileName();
            // Offers the next item when returning from the player. The action reads currentIndex
            // at click time, not at the time the Snackbar was shown.
            Snackbar.make(listView, "上次播放的是" + chapterName, Snackbar.LENGTH_LONG).setAction("下一集", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last item has no next one. With 3 items, currentIndex 2 reaches 2 >= 2
                    // and only a toast shows.
                    if (currentIndex >= localVideoInfos.size() - 1) {
                        ToastMgr.toastShortBottomCenter(thisContext(), "集数错误或者没有下一集！");
                        return;
                    }
                    int position = currentIndex;
                    int index = position + 1;
                    playEpisode(localVideoInfos.get(index), index);
                }
            }).show();
        }
        super.onResume();
    }

    /**
     * Runs on the main thread and also fires during register in onCreate if a sticky event is
     * pending. Each event advances the last-played item by one.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDownListClickEvent(DownListClickEvent event) {
        Log.w("FileListActivity", "onDownListClickEvent: " + currentIndex);
        // This handler receives sticky events. The event is removed once handled, so a later
        // screen does not take an old one for a new step. It stops when no later item exists, so
        // currentIndex never passes size - 1.
        EventBus.getDefault().removeStickyEvent(event);
        if (currentIndex + 1 >= localVideoInfos.size()) {
            return;
        }
        // Any negative value, including the initial -2, is set to -1, so the increment below lands
        // on item 0.
        if (currentIndex < 0) {
            currentIndex = -1;
        }
        currentIndex++;
        String fileName = new File(localVideoInfos.get(currentIndex).getLocalPath()).getName();
        // The stored URL uses buildPlayUrl, the same form setupList matches against, so the
        // resume prompt can find this entry.
        PreferenceMgr.put(FileListActivity.this, "lastChapterUrl", buildPlayUrl(11111, fileName, localVideoInfos.get(currentIndex)));
        PreferenceMgr.put(FileListActivity.this, "lastChapterTitle", localVideoInfos.get(currentIndex).getFileName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshLocalVideoListEvent(RefreshLocalVideoListEvent event) {
        // Takes the manager's current list. The adapter reads this field directly, so notifying it
        // is enough to redraw.
        localVideoInfos = DownCenterManager.getInstance().getLocalVideoInfoArrayList();
        ((FileListAdapter) listView.getAdapter()).notifyDataSetChanged();
        if (firstLoad) {
            // The null check covers the dialog field. Closing happens only once, on the first
            // refresh.
            if (loadingDialog != null) loadingDialog.getInstance(FileListActivity.this).dismiss();
            firstLoad = false;
        }
    }

    /**
     * Gives anonymous listeners a Context without writing FileListActivity.this.
     */
    private Context thisContext() {
        return FileListActivity.this;
    }


    /**
     * Inner class so it reads the activity's localVideoInfos directly, and getCount always
     * reflects the latest list reference.
     */
    class FileListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public FileListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return localVideoInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return localVideoInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the file name's hash, so two items with the same name get the same id.
            return localVideoInfos.get(position).getFileName().hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates and looks up child views only for new rows. Recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_video_file, null);
                viewHolder.titleView = convertView.findViewById(R.id.localItemTitle);
                viewHolder.sizeView = convertView.findViewById(R.id.localItemFileSize);
                viewHolder.typeView = convertView.findViewById(R.id.localItemVideoType);
                viewHolder.deleteButton = convertView.findViewById(R.id.localItemDeleteButton);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            LocalVideoInfo localVideoInfo = localVideoInfos.get(position);
            // Rebound on every call so the item click listener in setupList reads the row's
            // current item.
            viewHolder.info = localVideoInfo;
            viewHolder.titleView.setText(localVideoInfo.getFileName());
            viewHolder.sizeView.setText(FileUtils2.formatSize(localVideoInfo.getSize()));
            // Shows the type without its prefix. For example, "video/m3u8" is shown as "m3u8".
            viewHolder.typeView.setText(localVideoInfo.getVideoType().replace("video/", ""));
            // The button's tag carries the row's item, and the listener reads it back from the
            // clicked view.
            viewHolder.deleteButton.setTag(localVideoInfo);
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("FileListActivity", "localItemDeleteButton clicked");
                    ToastMgr.toastShortBottomCenter(FileListActivity.this, "正在删除，请稍候");
                    LocalVideoInfo localVideoInfo = (LocalVideoInfo) v.getTag();
                    Log.d("FileListActivity", "localVideoInfo:" + JSON.toJSONString(localVideoInfo));

                    // An HLS download is a directory and is removed with its contents. A direct
                    // download is a single file. Nothing here removes the row from the list or
                    // posts a refresh.
                    File videoFile = new File(localVideoInfo.getLocalPath());
                    if (videoFile.isDirectory()) {//hls
                        FileUtils2.deleteDirectory(localVideoInfo.getLocalPath());
                    }
                    if (videoFile.isFile()) {//direct link
                        boolean deleted = videoFile.delete();
                        Log.d("FileListActivity", "delete:" + deleted);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Cached child views for one row plus the item it currently shows. It is stored as the row
     * view's tag.
     */
    private static class ViewHolder {
        TextView titleView;
        TextView sizeView;
        TextView typeView;
        View deleteButton;

        LocalVideoInfo info;
    }

}
