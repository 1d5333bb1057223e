/*
 * Plays a video in a ManualPlayer and offers speed, resize, share, copy, web-view, download and
 * next-episode actions around it. The URL comes from the launching intent, or from the title, URL
 * and position saved in preferences when the intent sets isLastPlay. initView builds the player
 * and routes every button to onClick, and the lifecycle callbacks forward to the player. The same
 * state is saved at launch, on back and on destroy, so a later resume launch picks up there. A
 * download starts with detectAndQueueDownload on a worker thread, passes through PlayUrlChecker
 * and an EventBus event, and becomes a DownloadTask in onAddNewDownloadTaskEvent, where it may
 * wait in a field for the storage permission.
 */
package com.cynotro.movienow.SearchV2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import app.widget.dialog.tip.TipDialog;

import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;
import chuangyuan.ycj.videolibrary.video.ManualPlayer;
import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.jalrevio.movienow.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.jalrevio.movienow.App;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.browser.activity.WebActivity;
import com.jalrevio.movienow.ui.setting.DownloadCenterActivity;
import com.jalrevio.movienow.core.player.PlayUrlChecker;
import com.jalrevio.movienow.ui.event.NewDownloadTaskEventV4;
import com.jalrevio.movienow.ui.event.ShowToastMessageEvent;
import com.jalrevio.movienow.ui.setting.download.DownloadConfig;
import com.jalrevio.movienow.ui.setting.entity.DownloadTask;
import com.jalrevio.movienow.ui.setting.entity.VideoInfo;
import com.cynotro.movienow.Util.Helper;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.ShareUtil;
import com.jalrevio.movienow.util.ToastMgr;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class V4VideoPlayer extends BaseActivity implements View.OnClickListener {

    private VideoPlayerView playerView;
    private ManualPlayer player;
    /**
     * Default title, kept when neither the saved preferences nor the intent supply one.
     */
    private String title = "视频播放";
    /**
     * videoUrl is the URL now playing and changes as the next-episode chain advances. The two
     * backups start null and are read from the url1 and url2 extras on first use, by either
     * onPlayEnd or the next button.
     */
    private String videoUrl, backupUrl1, backupUrl2;
    /**
     * The first URL of the session, fixed in initView; the chain compares videoUrl against it to
     * know it is still on the first step.
     */
    private String originalUrl;
    /**
     * Set the first time the error handler opens the web page, so each later playback error shows
     * a toast instead of opening another page.
     */
    private boolean webFallbackOpened = false;

    /**
     * Carries the task from the event handler to onRequestPermissionsResult while the permission
     * dialog is open.
     */
    private DownloadTask downloadTask;
    /**
     * Start position handed to the builder; it stays 0 unless the last play is resumed.
     */
    private long lastPosition = 0L;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_play);
    }

    @Override
    protected void initView() {
        // A missing isLastPlay extra defaults to false, so a plain launch plays the URL the intent
        // names.
        boolean isLastPlay = getIntent().getBooleanExtra("isLastPlay", false);
        if (isLastPlay) {
            title = (String) PreferenceMgr.get(getContext(), "lastTitle", "视频播放");
            videoUrl = (String) PreferenceMgr.get(getContext(), "lastUrl", "");
            originalUrl = videoUrl;
            // PreferenceMgr.get returns an Object, so the stored Long is cast and unboxed; the 0L
            // default keeps that working when nothing was saved yet.
            lastPosition = ((Long) PreferenceMgr.get(getContext(), "lastPosition", 0L)).longValue();
            ToastMgr.toastShortBottomCenter(getContext(), "已跳转到上次播放位置");
        } else {
            String extraTitle = getIntent().getStringExtra("title");
            // A null or empty title extra keeps the default title.
            if (extraTitle != null && !extraTitle.equals("")) {
                title = extraTitle;
            }
            videoUrl = getIntent().getStringExtra("videourl");
            originalUrl = videoUrl;
            // The URL is saved now, with position 0, so a later "last play" launch can reopen this
            // video even if playback never starts.
            PreferenceMgr.put(getContext(), "lastTitle", title);
            PreferenceMgr.put(getContext(), "lastUrl", videoUrl);
            PreferenceMgr.put(getContext(), "lastPosition", 0L);
        }
        playerView = findView(R.id.new_video_player);
        // The builder receives the title, start position and URI before create(); the result is
        // cast to ManualPlayer because this class later calls reset, setPosition and
        // setPlaybackParameters on it.
        player = (ManualPlayer) new VideoPlayerManager.Builder(2, playerView)
                .setTitle(title) // 标题
                .setPosition(lastPosition)
                .setPlayUri(videoUrl)
                .addVideoInfoListener(new VideoInfoListener() {
                    @Override
                    public void onLoadingChanged() {
                    }

                    @Override
                    public void onPlayStart(long position) {
                    }

                    @Override
                    public void onPlayerError(@Nullable ExoPlaybackException e) {
                        // Errors take one of three paths: a URL containing this substring gets a
                        // dialog offering a download, the first other error opens the URL in
                        // WebActivity, and any error after that only shows a toast.
                        if (videoUrl.contains("baiyug")) {
                            TipDialog tipDialog = new TipDialog(getContext());
                            tipDialog.setCancelable(true);
                            tipDialog.setTitle("温馨提示").setMessage("当前视频需要先下载才能观看，或者可以点击返回到之前的网页中在线观看，是否下载该视频？").setPositiveButton("下载", new TipDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(TipDialog dialog) {
                                    ToastMgr.toastShortBottomCenter(getContext(), "正在检测视频格式");
                                    // Detection runs on its own thread, the same as from the
                                    // download button, because the checker fetches the link.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            detectAndQueueDownload();
                                        }
                                    }).start();
                                }
                            }).setNegativeButton("取消", new TipDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(TipDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else if (!webFallbackOpened) {
                            // 自动打开 WebActivity
                            webFallbackOpened = true;
                            Intent intent = new Intent();
                            intent.setClass(getContext(), WebActivity.class);
                            intent.putExtra("url", videoUrl);
                            startActivity(intent);
                        } else {
                            ToastMgr.toastShortBottomCenter(getContext(), "播放失败，试试更换播放器");
                        }
                    }

                    @Override
                    public void isPlaying(boolean isPlaying) {
                    }

                    @Override
                    public void onPlayEnd() {
                        // The backups are loaded lazily into the shared fields, so this handler
                        // and the next button walk one chain.
                        if (backupUrl1 == null) backupUrl1 = getIntent().getStringExtra("url1");
                        if (backupUrl2 == null) backupUrl2 = getIntent().getStringExtra("url2");

                        // The chain only moves forward. With original A, url1 B and url2 C, the
                        // end of A plays B, the end of B plays C, and the end of C returns here
                        // without restarting. A null or empty backup ends the chain at that step.
                        if (videoUrl.equals(originalUrl) && backupUrl1 != null && !backupUrl1.equals("")) {
                            videoUrl = backupUrl1;
                            title = getIntent().getStringExtra("title1");
                            playerView.setTitle(title);
                        } else if (videoUrl.equals(backupUrl1) && backupUrl2 != null && !backupUrl2.equals("")) {
                            videoUrl = backupUrl2;
                            title = getIntent().getStringExtra("title2");
                            playerView.setTitle(title);
                        } else {
                            return;
                        }
                        // Reset comes before the new URI is set; no setPosition call is made,
                        // unlike in setPlaybackSpeed.
                        player.reset();
                        player.setPlayUri(videoUrl);
                        player.startPlayer();
                    }
                })
                .create();
        player.setPlayerGestureOnTouch(true); // 触摸手势是否可用
        // Playback begins as soon as the view is built; onResume then forwards to the already
        // started player.
        player.startPlayer();
        findView(R.id.new_video_player3).setOnClickListener(this);
        findView(R.id.new_video_player4).setOnClickListener(this);
        findView(R.id.new_video_player5).setOnClickListener(this);
        findView(R.id.new_video_download).setOnClickListener(this);
        findView(R.id.player_speed_one).setOnClickListener(this);
        findView(R.id.player_speed_two).setOnClickListener(this);
        findView(R.id.player_speed_one5).setOnClickListener(this);
        findView(R.id.player_speed_one2).setOnClickListener(this);
        findView(R.id.player_speed_dian_ba).setOnClickListener(this);
        findView(R.id.player_speed_dian_wu).setOnClickListener(this);
        findView(R.id.resize_mode_fit).setOnClickListener(this);
        findView(R.id.resize_mode_fill).setOnClickListener(this);
        findView(R.id.resize_mode_fixed_width).setOnClickListener(this);
        findView(R.id.resize_mode_fixed_height).setOnClickListener(this);
        // A URL on the loopback address changes the labels of the download and next buttons;
        // onClick checks the same prefix for both buttons.
        if (videoUrl.startsWith("http://127.0.0.1")) {
            ((TextView) findView(R.id.new_video_download)).setText("已下载");
            ((TextView) findView(R.id.new_video_next)).setText("没有下一集");
        }
        findView(R.id.new_video_go_download).setOnClickListener(this);
        findView(R.id.new_video_next).setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so a NewDownloadTaskEventV4 posted while
        // the activity is stopped reaches no handler here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle call is forwarded to the player so it can pause and resume with the
        // activity.
        player.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        player.onPause();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The position must be read before player.onDestroy() releases the player. It is saved
        // with the title and URL now playing; a position of 0 leaves the previously saved values in
        // place.
        if (player.getCurrentPosition() != 0) {
            PreferenceMgr.put(getContext(), "lastTitle", title);
            PreferenceMgr.put(getContext(), "lastUrl", videoUrl);
            PreferenceMgr.put(getContext(), "lastPosition", player.getCurrentPosition());
        }
        player.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The player gets the new configuration before the activity's own handling runs.
        player.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The activity saves state and finishes only when the player's onBackPressed returns true.
        // Because super is never called, a false result means the press does nothing more here.
        if (player.onBackPressed()) {
            PreferenceMgr.put(getContext(), "lastTitle", title);
            PreferenceMgr.put(getContext(), "lastUrl", videoUrl);
            PreferenceMgr.put(getContext(), "lastPosition", player.getCurrentPosition());
            this.finish();
        }
    }

    /**
     * EventBus calls this off the main thread, which is why the success toast is posted as an
     * event rather than shown directly.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAddNewDownloadTaskEvent(NewDownloadTaskEventV4 event) {
        VideoInfo videoInfo = event.getVideoInfo();
        // The task is kept in a field so onRequestPermissionsResult can add it once write access
        // is granted. Request code 500 ties the two together. m3u8 tasks get the type
        // "video/m3u8" and all others get "normal".
        downloadTask = new DownloadTask(DownloadConfig.newTaskId(), videoInfo.getFileName(), "video/m3u8".equals(videoInfo.getVideoFormat().getName()) ? "video/m3u8" : "normal", videoInfo.getVideoFormat().getName(), videoInfo.getUrl(), videoInfo.getSourcePageUrl(), videoInfo.getSourcePageTitle(), videoInfo.getSize());

        // Below Android M the permission check is skipped and the task is queued at once. From M
        // on, it is queued here only if write access is already granted, otherwise after the
        // request with code 500 returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
        } else {
            App.downloadManager.addTask(downloadTask);
            EventBus.getDefault().post(new ShowToastMessageEvent("下载任务添加成功"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied request, or a cancelled one with empty results, leaves the task unqueued in the
        // field until the next event replaces it.
        if (requestCode == 500 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            App.downloadManager.addTask(downloadTask);
            EventBus.getDefault().post(new ShowToastMessageEvent("下载任务添加成功"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.new_video_go_download:
                startActivity(new Intent(getContext(), DownloadCenterActivity.class));
                break;

            case R.id.new_video_next:
                // Loopback URLs have no chain. Otherwise the same forward-only steps as onPlayEnd
                // apply, but reaching the end shows a toast and breaks out before the player is
                // touched.
                if (videoUrl.startsWith("http://127.0.0.1")) {
                    ToastMgr.toastShortCenter(getContext(), "没有下一集信息哦");
                } else {
                    if (backupUrl1 == null) backupUrl1 = getIntent().getStringExtra("url1");
                    if (backupUrl2 == null) backupUrl2 = getIntent().getStringExtra("url2");

                    if (videoUrl.equals(originalUrl) && backupUrl1 != null && !backupUrl1.equals("")) {
                        videoUrl = backupUrl1;
                        title = getIntent().getStringExtra("title1");
                        playerView.setTitle(title);
                    } else if (videoUrl.equals(backupUrl1) && backupUrl2 != null && !backupUrl2.equals("")) {
                        videoUrl = backupUrl2;
                        title = getIntent().getStringExtra("title2");
                        playerView.setTitle(title);
                    } else {
                        ToastMgr.toastShortCenter(getContext(), "没有下一集信息");
                        break;
                    }
                    player.reset();
                    player.setPlayUri(videoUrl);
                    player.startPlayer();
                }
                break;

            // Each speed button calls setPlaybackSpeed with the rate its id names, from 0.5 up to
            // 2.0.
            case R.id.player_speed_one2:
                setPlaybackSpeed(1.200f);
                break;
            case R.id.player_speed_dian_wu:
                setPlaybackSpeed(0.500f);
                break;
            case R.id.player_speed_dian_ba:
                setPlaybackSpeed(0.800f);
                break;
            case R.id.player_speed_one5:
                setPlaybackSpeed(1.500f);
                break;
            case R.id.player_speed_one:
                setPlaybackSpeed(1.000f);
                break;
            case R.id.player_speed_two:
                setPlaybackSpeed(2.000f);
                break;

            // The resize mode values pair with the buttons as follows: fit 0, fill 3, fixed width
            // 1, fixed height 2.
            case R.id.resize_mode_fit:
                playerView.getPlayerView().setResizeMode(0);
                break;
            case R.id.resize_mode_fill:
                playerView.getPlayerView().setResizeMode(3);
                break;
            case R.id.resize_mode_fixed_width:
                playerView.getPlayerView().setResizeMode(1);
                break;
            case R.id.resize_mode_fixed_height:
                playerView.getPlayerView().setResizeMode(2);
                break;

            // This button opens the page on every press and does not check or set
            // webFallbackOpened.
            case R.id.new_video_player5:
                Intent intent = new Intent();
                intent.setClass(getContext(), WebActivity.class);
                intent.putExtra("url", videoUrl);
                startActivity(intent);
                break;
            case R.id.new_video_player3:
                // Sharing and copying both use the URL now playing, so after the chain advances
                // they give the backup URL.
                ShareUtil.findChooserToDeal(getContext(), videoUrl);
                break;
            case R.id.new_video_player4://复制链接
                Helper.copyToClipboard(getContext(), videoUrl);
                ToastMgr.toastShortCenter(getContext(), "已复制链接");
                break;
            case R.id.new_video_download://下载视频
                // Loopback URLs are refused first. After that, only URLs containing "m3u8", ".mp4"
                // or ".flv" anywhere in the string are checked, so a match in a query part also
                // passes.
                if (videoUrl.startsWith("http://127.0.0.1")) {
                    ToastMgr.toastShortCenter(getContext(), "这个视频已经下载过了哦");
                } else if (videoUrl.contains("m3u8") || videoUrl.contains(".mp4") || videoUrl.contains(".flv")) {
                    ToastMgr.toastShortBottomCenter(getContext(), "正在检测视频格式");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            detectAndQueueDownload();
                        }
                    }).start();
                } else {
                    ToastMgr.toastShortCenter(getContext(), "该格式暂时不支持下载");
                }
                break;
        }
    }

    private void setPlaybackSpeed(float speed) {
        // The position is read before reset, which may clear it. For example, at position 90000 a
        // press on 1.5 rebuilds the player with 1.5 for both parameters and resumes at 90000
        // instead of the start.
        long position = player.getCurrentPosition();
        player.reset();
        player.setPlaybackParameters(speed, speed);
        player.setPlayUri(videoUrl);
        player.setPosition(position);
        player.startPlayer();
    }

    /**
     * 检测视频格式并发送新建下载任务事件
     */
    public void detectAndQueueDownload() {
        // Runs on a worker thread because PlayUrlChecker fetches the link; it reports a failure
        // to the user itself.
        PlayUrlChecker.check(videoUrl, title, new PlayUrlChecker.ParseCallback() {
            @Override
            public void onSuccess(VideoInfo info) {
                // The URL the request ended at is recorded as the source page; the player keeps its
                // own URL, which the next-episode chain compares.
                info.setSourcePageUrl(info.getUrl());
                // Posting through EventBus hands the result to the BACKGROUND subscriber whatever
                // thread the checker calls back on, as long as the activity is still registered.
                EventBus.getDefault().post(new NewDownloadTaskEventV4(info));
            }
        });
    }

}
