/*
 * Plays one video full screen through IjkPlayerView, lets the user move to later episodes, and
 * hands the stream to other players, casting, sharing or download. The start URL, title and up to
 * two follow-up URLs come from the launching intent. A Timer saves the playback position every 5
 * seconds, keyed by the current URL, and each new URL resumes from its stored position. "Next"
 * uses ChapterManager's list when the URL belongs to it, and otherwise walks url0 → url1 → url2.
 * EventBus events and the 304 web-page result can swap the video being played. processLogic reads
 * url, so it depends on initView having run first.
 */
package com.jalrevio.movienow.ui.videoPlayer;

import app.widget.dialog.tip.TipDialog;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.dl7.player.media.IjkPlayerView;
import com.jalrevio.browser.activity.web;
import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.App;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.DowningMovie;
import com.jalrevio.movienow.core.event.ChapterEvent;
import com.jalrevio.movienow.core.event.FoundVideoEvent;
import com.jalrevio.movienow.core.url.PlayUrlUtil;
import com.jalrevio.movienow.core.player.PlayUrlChecker;
import com.jalrevio.movienow.core.player.PlayerLauncher;
import com.jalrevio.movienow.ui.chapter.ChapterItem;
import com.jalrevio.movienow.ui.chapter.ChapterListActivity;
import com.jalrevio.movienow.ui.chapter.ChapterManager;
import com.jalrevio.movienow.ui.event.AppDownloadTaskEvent;
import com.jalrevio.movienow.ui.event.DownListClickEvent;
import com.jalrevio.movienow.ui.event.NewDownloadTaskEventV5;
import com.jalrevio.movienow.ui.event.OnChangedVideoEvent;
import com.jalrevio.movienow.ui.event.ShowToastMessageEvent;
import com.jalrevio.movienow.ui.setting.DownloadCenterActivity;
import com.jalrevio.movienow.ui.setting.download.DownloadConfig;
import com.jalrevio.movienow.ui.setting.entity.DownloadTask;
import com.jalrevio.movienow.ui.setting.entity.VideoInfo;
import com.jalrevio.movienow.util.HeavyTaskUtil;
import com.jalrevio.movienow.util.Helper;
import com.jalrevio.movienow.util.ShareUtil;
import com.jalrevio.movienow.util.ToastMgr;
import com.zane.androidupnpdemo.ui.ClingMainActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class V5VideoPlayer extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "V5VideoPlayer";
    /**
     * Default title, kept when the intent's "title" extra is missing or empty.
     */
    private String title = "视频播放";
    /**
     * Set on the first non-"baiyug" playback error so that only that error re-finds the address;
     * later errors only show a toast.
     */
    private boolean hasGetWrong = false;
    private IjkPlayerView videoView;
    /**
     * url is the video playing now; url0 is where the url0 → url1 → url2 chain starts; url1 and
     * url2 are read lazily from the intent in nextVideo while they are still null.
     */
    private String url;
    private String url0;
    private String url1;
    private String url2;

    /**
     * Saved playback position for the current url, as stored by HeavyTaskUtil, and used to seek
     * before starting.
     */
    private int position = 0;
    /**
     * Counts advances in non-chapter mode; nextVideo refuses once it exceeds 1, so at most two
     * attempts are made.
     */
    private int clickNum = 0;
    /**
     * True while the exit dialog from the menu key is open; a second menu press in that state
     * finishes the activity.
     */
    private boolean isShowMenu = false;
    /**
     * When true, nextVideo takes the next item from ChapterManager instead of the intent's
     * url1/url2.
     */
    private boolean isLoadedChaptersMode = false;
    /**
     * Holds a task built on the event bus thread until the storage permission result arrives.
     */
    private DownloadTask downloadTask;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_play_v5);
        // Keeps the display awake while this activity's window is shown, so long playback doesn't
        // dim the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initView() {
        String titleExtra = getIntent().getStringExtra("title");
        if (titleExtra != null && !titleExtra.equals(""))
            title = titleExtra;
        url = getIntent().getStringExtra("videourl");
        url0 = url;

        // Position lookup uses the raw url, the same key the TimerTask saves under, not the
        // converted play URL.
        position = HeavyTaskUtil.getPlayerPos(getContext(), url);
        if (position > 0) {
            ToastMgr.toastShortBottomCenter(getContext(), "已跳转到上次播放位置");
        }

        videoView = findView(R.id.video_player);
        // The player is always given PlayUrlUtil.toPlayUrl(url), while url itself stays
        // unconverted for position keys and comparisons.
        videoView.init()
                .setTitle(title)
                .enableDanmaku(false)
                .setVideoSource(null, null, PlayUrlUtil.toPlayUrl(url), null, null)
                .setMediaQuality(1);
        // Seeks before start() so playback resumes where it was last saved.
        if (position != 0) {
            videoView.seekTo(position);
        }
        videoView.alwaysFullScreen();
        videoView.setOnBackListener(new IjkPlayerView.OnBackListener() {
            @Override
            public void onBack(String id) {
            }
        });
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(IMediaPlayer iMediaPlayer) {
                                            }
                                        }

        );
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Clears the loading indicator when buffering ends.
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {//缓冲结束
                    videoView.hideLoading();
                }

                return false;
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Reaching the end of a video advances exactly as the Next button does.
                nextVideo();
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // URLs containing "baiyug" get a download offer instead of a re-sniff, and
                // hasGetWrong is left untouched.
                if (url.contains("baiyug")) {
                    //这类视频需要先下载才能观看
                    TipDialog tipDialog = new TipDialog(getContext());
                    tipDialog.setCancelable(true);
                    tipDialog.setTitle("温馨提示")
                            .setMessage("当前视频需要先下载才能观看，或者可以点击返回到之前的网页中在线观看，是否下载该视频？")
                            .setPositiveButton("下载", new TipDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(TipDialog dialog) {
                                    ToastMgr.toastShortBottomCenter(getContext(), "正在检测视频格式");
                                    // PlayUrlChecker.check is run on a new thread; success posts
                                    // NewDownloadTaskEventV5, which onAddNewDownloadTaskEvent
                                    // turns into a download task.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PlayUrlChecker.check(url, title, new PlayUrlChecker.ParseCallback() {
                                                @Override
                                                public void onSuccess(VideoInfo info) {
                                                    EventBus.getDefault().post(new NewDownloadTaskEventV5(info));
                                                }
                                            });
                                        }
                                    }).start();

                                }
                            })
                            .setNegativeButton("取消", new TipDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(TipDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    return false;
                }
                // The first error reopens the source page through xiuTan; a replacement URL comes
                // back in onActivityResult with code 304.
                if (!hasGetWrong) {
                    //第一次出错时去网页中重新嗅探视频地址
                    hasGetWrong = true;
                    xiuTan();
                } else {
                    ToastMgr.toastShortBottomCenter(getContext(), "播放失败，试试更换播放器");
                }

                return false;
            }
        });
        videoView.start();

        findView(R.id.video_help).setOnClickListener(this);
        findView(R.id.next).setOnClickListener(this);
        findView(R.id.chapter).setOnClickListener(this);
        findView(R.id.speed).setOnClickListener(this);
        findView(R.id.mode).setOnClickListener(this);
        // A short press queues the current video for download; a long press opens the download
        // center and consumes the event.
        View download = findView(R.id.download);
        download.setOnClickListener(this);
        download.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(getContext(), DownloadCenterActivity.class));
                return true;
            }
        });
        findView(R.id.player_x5).setOnClickListener(this);
        findView(R.id.dlan).setOnClickListener(this);
        findView(R.id.other).setOnClickListener(this);


        findView(R.id.copy).setOnClickListener(this);

        // Resets the advance counter, then starts saving the position immediately and every 5000
        // ms.
        clickNum = 0;
        timer.schedule(timerTask, 0, 5000);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Guard prevents registering twice if this runs again while still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // selectByUrl reports whether the start URL is in the chapter list, which switches
        // nextVideo into chapter mode.
        isLoadedChaptersMode = ChapterManager.getInstance().selectByUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer first stops further position saves from running against a destroyed
        // player; a cancelled Timer can't be rescheduled, so the timer is single-use for this
        // instance.
        timer.cancel();
        videoView.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The player adjusts to the new configuration before the base activity handles it.
        videoView.configurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the player first and are consumed when it handles them.
        if (videoView.handleVolumeKey(keyCode)) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Routes back through onBackPressed so the player can intercept it.
                onBackPressed();
                return true;
            case KeyEvent.KEYCODE_MENU:
                // The dialog isn't cancelable, so isShowMenu is cleared only by its two buttons
                // and stays in step with what is on screen.
                if (isShowMenu) {
                    finish();
                } else {
                    isShowMenu = true;
                    TipDialog tipDialog = new TipDialog(getContext());
                    tipDialog.setCancelable(false);
                    tipDialog.setTitle("温馨提示")
                            .setMessage("是否退出播放界面？此时再次点击菜单键会退出播放界面")
                            .setPositiveButton("退出", new TipDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(TipDialog dialog) {
                                    finish();
                                    dialog.dismiss();
                                    isShowMenu = false;
                                }
                            })
                            .setNegativeButton("取消", new TipDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(TipDialog dialog) {
                                    isShowMenu = false;
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

                // Menu, centre and enter keys break out of the switch, so they are also passed to
                // super.onKeyDown.
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                videoView.togglePlayPause();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // A true result means the player used the back press itself, so the activity stays.
        if (videoView.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Adds the task the "baiyug" download offer detected. Without storage permission it waits in
     * downloadTask until the request with code 500 returns.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAddNewDownloadTaskEvent(NewDownloadTaskEventV5 event) {
        VideoInfo videoInfo = event.getVideoInfo();
        // Task type is "video/m3u8" only when the format name is exactly that; for example
        // "video/mp4" gives "normal". The format name itself is passed through as well.
        downloadTask = new DownloadTask(DownloadConfig.newTaskId(), videoInfo.getFileName(),
                "video/m3u8".equals(videoInfo.getVideoFormat().getName()) ? "video/m3u8" : "normal",
                videoInfo.getVideoFormat().getName(),
                videoInfo.getUrl(), videoInfo.getSourcePageUrl(), videoInfo.getSourcePageTitle(),
                videoInfo.getSize());
        // Runtime permission checks apply only from API 23; older devices add the task at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        500);
                return;
            }
        }
        App.downloadManager.addTask(downloadTask);
        // The toast is posted as an event because this subscriber runs on a background thread.
        EventBus.getDefault().post(new ShowToastMessageEvent("下载任务添加成功"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 500 with a first-entry grant adds the stored downloadTask; a denial leaves
        // it unqueued.
        if (requestCode == 500 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            App.downloadManager.addTask(downloadTask);
            EventBus.getDefault().post(new ShowToastMessageEvent("下载任务添加成功"));
        }
    }

    @Subscribe
    public void onChangedVideo(OnChangedVideoEvent event) {
        // Handles only switches addressed to this player; the chapter list is opened with "player"
        // set to TAG.
        if (TAG.equals(event.getPlayer())) {
            //这里完成切换
            title = event.getTitle();
            url = event.getUrl();
            url0 = url;
            // Empty strings rather than null stop nextVideo from reloading the intent's url1/url2,
            // and chapter mode is forced so those fields aren't consulted anyway.
            url1 = "";
            url2 = "";
            isLoadedChaptersMode = true;
            // Restores the saved position of the newly chosen URL before loading and starting it.
            position = HeavyTaskUtil.getPlayerPos(getContext(), url);
            videoView.seekTo(position);
            videoView.setTitle(title).setVideoPath(PlayUrlUtil.toPlayUrl(url)).start();
            // A sticky ChapterEvent carries the URL now playing.
            EventBus.getDefault().postSticky(new ChapterEvent(url));
        }
    }

    private void loadNextChapterUseList() {
        // A null item means the list is exhausted, and the current video keeps playing.
        ChapterItem item = ChapterManager.getInstance().nextChapter();
        if (item == null) {
            ToastMgr.toastShortBottomCenter(getContext(), "没有下一集了！");
            return;
        }

        title = item.getTitle();
        url = item.getUrl();
        // Same resume sequence as a chapter switch: look up the saved position, seek, then load
        // and start the new path.
        position = HeavyTaskUtil.getPlayerPos(getContext(), url);
        videoView.seekTo(position);

        videoView.setTitle(title).setVideoPath(PlayUrlUtil.toPlayUrl(url)).start();
        EventBus.getDefault().postSticky(new ChapterEvent(url));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHasFindVideoWeb(FoundVideoEvent event) {
        // Replaces the current URL with the found one and restarts playback without restoring a
        // saved position.
        url = event.getUrl();
        videoView.setVideoPath(PlayUrlUtil.toPlayUrl(url)).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_help:
                // Opens the help page URL from resources in the in-app browser.
                WebLauncher.openPage(getContext(), getString(R.string.help_url), null);
                break;
            case R.id.chapter:
                Intent intent = new Intent(getContext(), ChapterListActivity.class);
                intent.putExtra("isForDownload", false);
                intent.putExtra("player", TAG);
                // Scene transition options need API 21; older devices use a plain start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
                break;
            case R.id.next:
                nextVideo();
                break;
            case R.id.speed:
                showSpeedMenu(v);
                break;
            case R.id.mode:
                ToastMgr.toastShortCenter(getContext(), "请在播放画面中调节");
                break;
            case R.id.download:
                if (url.startsWith("http://127.0.0.1")) {
                    ToastMgr.toastShortCenter(getContext(), "这个视频已经下载过了哦");
                } else {
                    EventBus.getDefault().post(new AppDownloadTaskEvent(new DowningMovie(title, url)));
                }
                break;
            case R.id.player_x5:
                // Plays the same converted URL in the player chosen by PlayerLauncher.
                PlayerLauncher.launch(getContext(), title, PlayUrlUtil.toPlayUrl(url));
                break;

            case R.id.dlan:
                Intent intent2 = new Intent(getContext(), ClingMainActivity.class);
                // The ClingMainActivity screen gets toExternalPlayUrl, not toPlayUrl, the same
                // form used for copying the link.
                intent2.putExtra("url", PlayUrlUtil.toExternalPlayUrl(getContext(), url));
                startActivity(intent2);
                break;
            case R.id.other:
                // Offers the converted URL to media player apps through ShareUtil's chooser.
                ShareUtil.chooserMediaPlayer(getContext(), PlayUrlUtil.toPlayUrl(url));
                break;
            case R.id.copy:
                // Copies the external form of the URL and confirms with a toast.
                Helper.copyToClipboard(getContext(), PlayUrlUtil.toExternalPlayUrl(getContext(), url));
                ToastMgr.toastShortCenter(getContext(), "已复制链接");
                break;
        }
    }


    private void showSpeedMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.video_speed, popupMenu.getMenu());
        popupMenu.show();
        // The listener is attached after show(); item clicks can only happen later, so it is in
        // place by then.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Six menu items map to rates from 0.5x to 2x; any other id leaves the speed
                // unchanged but still reports the click as handled.
                switch (item.getItemId()) {
                    case R.id.player_speed_dian_ba:
                        playFromSpeed(0.8f);
                        break;
                    case R.id.player_speed_dian_wu:
                        playFromSpeed(0.5f);
                        break;
                    case R.id.player_speed_one:
                        playFromSpeed(1);
                        break;
                    case R.id.player_speed_one2:
                        playFromSpeed(1.2f);
                        break;
                    case R.id.player_speed_one5:
                        playFromSpeed(1.5f);
                        break;
                    case R.id.player_speed_two:
                        playFromSpeed(2);
                        break;
                }
                return true;
            }
        });
    }

    private void playFromSpeed(float speed) {
        videoView.setSpeed(speed);
    }

    private void nextVideo() {

        // Chapter mode takes precedence and ignores clickNum, so the chapter list has no advance
        // limit.
        if (isLoadedChaptersMode) {
            loadNextChapterUseList();
            return;
        }

        if (clickNum > 1) {
            ToastMgr.toastShortCenter(getContext(), "没有下一集信息了");
            return;
        }
        // The counter is raised before a next URL is looked up, so a failed attempt also counts
        // toward the limit.
        clickNum++;

        if (url1 == null) {
            url1 = getIntent().getStringExtra("url1");
        }
        if (url2 == null) {
            url2 = getIntent().getStringExtra("url2");
        }
        // Chain trace: with url1="A" and url2="B", the first call moves url0 → A (clickNum 1), and
        // the second finds url equal to url1 and moves to B (clickNum 2); a third call stops at
        // the clickNum check.
        if (url.equals(url0) && url1 != null && !url1.equals("")) {
            url = url1;
            title = getIntent().getStringExtra("title1");
        } else if (url.equals(url1) && url2 != null && !url2.equals("")) {
            url = url2;
            title = getIntent().getStringExtra("title2");
        } else {
            ToastMgr.toastShortCenter(getContext(), "没有下一集信息了");
            return;
        }

        // Each next URL resumes from its own saved position.
        position = HeavyTaskUtil.getPlayerPos(getContext(), url);
        videoView.seekTo(position);

        videoView.setTitle(title).setVideoPath(PlayUrlUtil.toPlayUrl(url)).start();

        // Local files or loopback addresses post DownListClickEvent; remote URLs post a sticky
        // ChapterEvent.
        if (url.contains("127.0.0") || url.startsWith("file")) {
            //本地文件或本地地址
            EventBus.getDefault().postSticky(new DownListClickEvent());
        } else {
            EventBus.getDefault().postSticky(new ChapterEvent(url));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a 304 result for request 304, the code used by xiuTan, is accepted; the player is
        // reset before the new path is loaded.
        if (requestCode == 304 && resultCode == 304) {
            title = data.getStringExtra("title");
            url = data.getStringExtra("videourl");
            videoView.reset();
            videoView.setTitle(title).setVideoPath(PlayUrlUtil.toPlayUrl(url)).start();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the web activity on the current play URL with uWho and the request code both 304, so a
     * found address returns to onActivityResult.
     */
    public void xiuTan() {
        Intent intent = new Intent();
        intent.setClass(getContext(), web.class);
        intent.putExtra("url", PlayUrlUtil.toPlayUrl(url));
        intent.putExtra("uWho", 304);
        startActivityForResult(intent, 304);
    }
    /**
     * Runs on the Timer's own thread and saves the position under whatever url is current, so
     * after a switch positions are kept per video; the catch keeps one failed save from ending the
     * timer thread.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            try {
                HeavyTaskUtil.saveNowPlayerPos(getContext(), url, videoView.getCurPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Created with the activity, scheduled in initView and cancelled in onDestroy.
     */
    private Timer timer = new Timer();
}
