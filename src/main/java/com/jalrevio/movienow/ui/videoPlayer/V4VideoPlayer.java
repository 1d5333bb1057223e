/*
 * Runs a full-screen video playback screen around a ManualPlayer built from the intent's
 * "videourl" and "title". It resumes from a saved position, saves the current position every five
 * seconds, and moves to a next episode either through ChapterManager (chapter mode) or through the
 * intent's "url1"/"url2" chain, from the player's end callback or the next button. On the first
 * playback error it opens a web page for a replacement address, which comes back through
 * onActivityResult with code 304. It also offers download, casting, sharing, copying, speed and
 * resize menus. EventBus links it to the chapter list and the download flow; registration happens
 * in initView and removal in onDestroy.
 */
package com.jalrevio.movienow.ui.videoPlayer;

import app.widget.dialog.tip.TipDialog;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import chuangyuan.ycj.videolibrary.listener.ExoPlayerViewListener;
import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;
import chuangyuan.ycj.videolibrary.video.ExoUserPlayer;
import chuangyuan.ycj.videolibrary.video.ManualPlayer;
import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.jalrevio.browser.activity.web;
import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.App;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.DowningMovie;
import com.jalrevio.movienow.core.event.ChapterEvent;
import com.jalrevio.movienow.core.url.PlayUrlUtil;
import com.jalrevio.movienow.core.player.PlayUrlChecker;
import com.jalrevio.movienow.core.player.PlayerLauncher;
import com.jalrevio.movienow.ui.chapter.ChapterItem;
import com.jalrevio.movienow.ui.chapter.ChapterListActivity;
import com.jalrevio.movienow.ui.chapter.ChapterManager;
import com.jalrevio.movienow.ui.event.AppDownloadTaskEvent;
import com.jalrevio.movienow.ui.event.DownListClickEvent;
import com.jalrevio.movienow.ui.event.NewDownloadTaskEventV4;
import com.jalrevio.movienow.ui.event.OnChangedVideoEvent;
import com.jalrevio.movienow.ui.event.ShowToastMessageEvent;
import com.jalrevio.movienow.ui.setting.DownloadCenterActivity;
import com.jalrevio.movienow.ui.setting.download.DownloadConfig;
import com.jalrevio.movienow.ui.setting.entity.DownloadTask;
import com.jalrevio.movienow.ui.setting.entity.VideoInfo;
import com.jalrevio.movienow.util.HeavyTaskUtil;
import com.jalrevio.movienow.util.Helper;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.ShareUtil;
import com.jalrevio.movienow.util.ToastMgr;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.zane.androidupnpdemo.ui.ClingMainActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class V4VideoPlayer extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initView and set to null in onDestroy; every later call on it assumes initView
     * has run.
     */
    private ManualPlayer player;
    private VideoPlayerView videoPlayerView;
    /**
     * Address now playing; any episode switch replaces it, and the timer saves positions under it.
     */
    private String url;
    private String url1;
    private String url2;
    /**
     * The intent's first address; the next-episode chain only moves to url1 while url equals this
     * value.
     */
    private String url0;
    /**
     * Default title, used when the intent gives a null or empty "title".
     */
    private String title = "视频播放";
    private static final String TAG = "V4VideoPlayer";
    /**
     * Set by the first playback error, so only that first error opens the web page; later errors
     * only show a toast.
     */
    private boolean hasGetWrong = false;
    /**
     * Start offset in milliseconds, read from the saved positions for each newly loaded address.
     */
    private long position = 0;
    /**
     * Counts next-episode attempts shared by onPlayEnd and the next button; once it passes 1, no
     * further switch is tried.
     */
    private int clickNum = 0;
    /**
     * True while the menu-key exit dialog is open, so a second menu press finishes the screen at
     * once.
     */
    private boolean isShowMenu = false;
    /**
     * True when ChapterManager matched the current address or a chapter was picked; next then
     * comes from the chapter list instead of url1/url2.
     */
    private boolean isLoadedChaptersMode = false;
    /**
     * Task kept from the download event so the permission result can still add it after the
     * request returns.
     */
    private DownloadTask downloadTask;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        // A stored "justLand" flag chooses a title-less, full-screen landscape window.
        boolean justLand = (boolean) PreferenceMgr.get(getContext(), "ijkplayer", "justLand", false);
        if (justLand) {
            // Must come before setContentView, since Android rejects window feature requests once
            // content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.activity_video_play);
        if (justLand) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void initView() {
        String titleExtra = getIntent().getStringExtra("title");
        if (titleExtra != null && !titleExtra.equals("")) {
            title = titleExtra;
        }
        url = getIntent().getStringExtra("videourl");
        // Anchors the next-episode chain on the address the screen opened with.
        url0 = url;

        // A value above 0 means a stored position exists, so playback starts there and the toast
        // reports the jump.
        position = HeavyTaskUtil.getPlayerPos(getContext(), url);
        if (position > 0) {
            ToastMgr.toastShortBottomCenter(getContext(), "已跳转到上次播放位置");
        }

        videoPlayerView = findView(R.id.new_video_player);
        player = (ManualPlayer) new VideoPlayerManager.Builder(2, videoPlayerView)
                .setTitle(title)
                .setPosition(position)//起始位置根据当前进度来，单位ms
                .setPlayUri(PlayUrlUtil.toPlayUrl(url))
                .addVideoInfoListener(new VideoInfoListener() {//播放回调
                    @Override
                    public void onPlayerError(@Nullable ExoPlaybackException error) {
                        // Addresses containing "baiyug" get a download offer instead of the
                        // web-page retry.
                        if (url.contains("baiyug")) {
                            TipDialog tipDialog = new TipDialog(getContext());
                            tipDialog.setCancelable(true);
                            tipDialog.setTitle("温馨提示").setMessage("当前视频需要先下载才能观看，或者可以点击返回到之前的网页中在线观看，是否下载该视频？")
                                    .setPositiveButton("下载", new TipDialog.OnButtonClickListener() {
                                        @Override
                                        public void onClick(TipDialog dialog) {
                                            ToastMgr.toastShortBottomCenter(getContext(), "正在检测视频格式");
                                            // The check runs on a new thread, and the result is
                                            // posted as NewDownloadTaskEventV4, which this
                                            // activity handles in onAddNewDownloadTaskEvent.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PlayUrlChecker.check(url, title, new PlayUrlChecker.ParseCallback() {
                                                        @Override
                                                        public void onSuccess(VideoInfo info) {
                                                            EventBus.getDefault().post(new NewDownloadTaskEventV4(info));
                                                        }
                                                    });
                                                }
                                            }).start();
                                        }
                                    }).setNegativeButton("取消", new TipDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(TipDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                                    .show();
                        } else {
                            // The first failure opens the web page for a new address; every later
                            // failure only shows the toast.
                            if (!hasGetWrong) {
                                hasGetWrong = true;
                                xiuTan();
                            } else {
                                ToastMgr.toastShortBottomCenter(getContext(), "播放失败，试试更换播放器");
                            }
                        }
                    }

                    @Override
                    public void onLoadingChanged() {

                    }

                    // Auto-advance at the end of a video, following the same rules as the next
                    // button; both share clickNum.
                    @Override
                    public void onPlayEnd() {
                        if (isLoadedChaptersMode) {
                            loadNextChapterUseList();
                            return;
                        }
                        // clickNum counts attempts and is incremented even when no next address is
                        // found. Example: 0→1 moves url0 to url1, 1→2 moves url1 to url2, and at 2
                        // this check stops further tries.
                        if (clickNum > 1) {
                            ToastMgr.toastShortCenter(getContext(), "没有下一集信息了");
                            return;
                        }
                        clickNum++;
                        // The "url1" and "url2" extras are read only once, while still null;
                        // onChangedVideo sets them to "" to turn this chain off.
                        if (url1 == null) {
                            url1 = getIntent().getStringExtra("url1");
                        }
                        if (url2 == null) {
                            url2 = getIntent().getStringExtra("url2");
                        }
                        // Which address comes next depends only on the current one: url0 leads to
                        // url1 and url1 leads to url2. Any other address, or an empty candidate,
                        // ends here.
                        if (url.equals(url0) && url1 != null && !url1.equals("")) {
                            url = url1;
                            title = getIntent().getStringExtra("title1");
                            videoPlayerView.setTitle(title);
                            player.reset();
                        } else if (url.equals(url1) && url2 != null && !url2.equals("")) {
                            url = url2;
                            title = getIntent().getStringExtra("title2");
                            videoPlayerView.setTitle(title);
                            player.reset();
                        } else {
                            ToastMgr.toastShortCenter(getContext(), "没有下一集信息了");
                            return;
                        }
                        // Reset, a new address, the saved offset, then start: the same order every
                        // episode switch in this class follows.
                        player.setPlayUri(PlayUrlUtil.toPlayUrl(url));
                        position = HeavyTaskUtil.getPlayerPos(getContext(), url);
                        player.setPosition(position);
                        player.startPlayer();
                        // Local addresses ("127.0.0" or "file") post a DownListClickEvent; other
                        // addresses post a ChapterEvent. Both are sticky, so subscribers that
                        // register later still receive them.
                        if (url.contains("127.0.0") || url.startsWith("file")) {
                            EventBus.getDefault().postSticky(new DownListClickEvent());
                        } else {
                            EventBus.getDefault().postSticky(new ChapterEvent());
                        }

                    }

                    @Override
                    public void onPlayStart(long currentPosition) {

                    }

                    @Override
                    public void isPlaying(boolean playWhenReady) {
                    }
                })
                .create();
        // A stored size of 1 (the default) keeps the built-in player; any other value swaps in a
        // player with a larger buffer before playback starts.
        int bufferSize = (int) PreferenceMgr.get(getContext(),"ijkplayer","bufferSize",1);
        if (bufferSize != 1){
            setPlayer(bufferSize);
        }
        player.setPlayerGestureOnTouch(true);
        player.startPlayer();

        findView(R.id.video_help).setOnClickListener(this);
        findView(R.id.next).setOnClickListener(this);
        findView(R.id.chapter).setOnClickListener(this);
        findView(R.id.speed).setOnClickListener(this);
        findView(R.id.mode).setOnClickListener(this);
        findView(R.id.download).setOnClickListener(this);
        // A long press opens the download center, while a short press goes through onClick.
        findView(R.id.download).setOnLongClickListener(new View.OnLongClickListener() {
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

        // The check keeps register from being called twice, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        clickNum = 0;
        // Saves the position right away and then every 5000 ms on the timer's own thread until
        // onDestroy cancels it.
        timer.schedule(timerTask, 0, 5000);
    }

    /**
     * Asks ChapterManager for the chapter after the current one. A null result ends with a toast
     * and leaves the current video as it is; otherwise the chapter's saved position is used and
     * the new address is posted as a sticky ChapterEvent.
     */
    private void loadNextChapterUseList() {
        ChapterItem chapter = ChapterManager.getInstance().nextChapter();
        if (chapter == null) {
            ToastMgr.toastShortBottomCenter(getContext(), "没有下一集了！");
            return;
        }
        title = chapter.getTitle();
        url = chapter.getUrl();
        videoPlayerView.setTitle(title);
        player.reset();
        player.setPlayUri(PlayUrlUtil.toPlayUrl(url));
        position = HeavyTaskUtil.getPlayerPos(getContext(), url);
        player.setPosition(position);
        player.startPlayer();
        EventBus.getDefault().postSticky(new ChapterEvent(url));

    }

    /**
     * Swaps the private "player" field of ExoUserPlayer on this instance through reflection. The
     * view listener is read through the private getPlayerViewListener, a player with the larger
     * buffer is built and connected to it, and then it is written into the field. Any reflection
     * failure is only logged, and the original player stays in place.
     */
    private void setPlayer(int size) {
        Class<?> aClass = ExoUserPlayer.class;
        try {
            Field declaredField = aClass.getDeclaredField("player");
            declaredField.setAccessible(true);
            try {
                Method getPlayerViewListener = aClass.getDeclaredMethod("getPlayerViewListener");
                getPlayerViewListener.setAccessible(true);
                try {
                    ExoPlayerViewListener playerViewListener = (ExoPlayerViewListener) getPlayerViewListener.invoke(player);
                    SimpleExoPlayer fullPlayer = createFullPlayer(size, playerViewListener);
                    declaredField.set(player,fullPlayer);
                    Log.w(TAG, "setPlayer:  success" );
                } catch (IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a SimpleExoPlayer with adaptive track selection and extension renderers allowed. The
     * maximum buffer grows with size: size 3 gives 50000 × 3 = 150000 ms, with a 15000 ms minimum,
     * 2500 ms before playback and 5000 ms after a rebuffer.
     */
    private SimpleExoPlayer createFullPlayer(int size, ExoPlayerViewListener exoPlayerViewListener) {
        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        DefaultTrackSelector trackSelector =new DefaultTrackSelector(adaptiveTrackSelectionFactory);
        DefaultRenderersFactory videoRenderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(15000, 50000 * size, 2500, 5000)
                .createDefaultLoadControl();
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(videoRenderersFactory,trackSelector,loadControl,null);
        // Connects the new player to the existing view listener so the view shows this player and
        // not the replaced one.
        exoPlayerViewListener.setPlayer(player);

        return player;
    }

    /**
     * Exceptions are caught inside run because an uncaught one would end the Timer thread and stop
     * all later saves.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            try {
                HeavyTaskUtil.saveNowPlayerPos(getContext(), url, player.getCurrentPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Timer timer = new Timer();

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Applies the stored resize mode, default 0, which showModeMenu writes when the user picks
        // a mode.
        int mode = (int) PreferenceMgr.get(getContext(), "ijkplayer", "resizeMode", 0);
        videoPlayerView.getPlayerView().setResizeMode(mode);

        // Chapter mode is on only if ChapterManager finds the opening address in its list.
        isLoadedChaptersMode = ChapterManager.getInstance().selectByUrl(url);

    }

    /**
     * Adds the task the "baiyug" download offer detected. Without storage permission it waits in
     * downloadTask until the request with code 500 returns.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAddNewDownloadTaskEvent(NewDownloadTaskEventV4 event) {
        // M3U8 formats get the "video/m3u8" task type, and every other format gets "normal".
        VideoInfo videoInfo = event.getVideoInfo();
        downloadTask = new DownloadTask(DownloadConfig.newTaskId(), videoInfo.getFileName(),
                "video/m3u8".equals(videoInfo.getVideoFormat().getName()) ? "video/m3u8" : "normal",
                videoInfo.getVideoFormat().getName(),
                videoInfo.getUrl(), videoInfo.getSourcePageUrl(), videoInfo.getSourcePageTitle(),
                videoInfo.getSize());
        // Storage permission is checked at runtime only from Android M up; older versions add the
        // task directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        500);
                return;
            }
        }
        App.downloadManager.addTask(downloadTask);
        EventBus.getDefault().post(new ShowToastMessageEvent("下载任务添加成功"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result for request code 500 is checked, and then the task saved by
        // the download event is added.
        if (requestCode == 500 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            App.downloadManager.addTask(downloadTask);
            EventBus.getDefault().post(new ShowToastMessageEvent("下载任务添加成功"));
        }
    }

    @Subscribe
    public void onChangedVideo(OnChangedVideoEvent event) {
        // Only events addressed to "V4VideoPlayer", the name passed to ChapterListActivity from
        // the chapter button, are handled here.
        if (!"V4VideoPlayer".equals(event.getPlayer())) {
            return;
        }
        title = event.getTitle();
        url = event.getUrl();
        url0 = url;
        // Empty strings, not null, so onPlayEnd and the next button skip rereading the intent and
        // the url1/url2 chain finds no candidates.
        url1 = "";
        url2 = "";
        // From now on next goes through ChapterManager.
        isLoadedChaptersMode = true;

        videoPlayerView.setTitle(title);
        player.reset();
        player.setPlayUri(PlayUrlUtil.toPlayUrl(url));
        position = HeavyTaskUtil.getPlayerPos(getContext(), url);
        player.setPosition(position);
        player.startPlayer();
        EventBus.getDefault().postSticky(new ChapterEvent(url));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are passed to the player so playback follows the activity's lifecycle.
        player.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        player.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.w(TAG, "onDestroy: " );
        // Stops the periodic position saving before the player goes.
        timer.cancel();
        // Each teardown step has its own try so a failure in one does not skip the EventBus
        // unregister or super.onDestroy.
        try {
            player.onDestroy();
            player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            videoPlayerView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The player sees the new configuration before the base class handles it.
        player.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here and goes through onBackPressed, so the player can leave full
            // screen first.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Enter and the D-pad center press the player's full-screen button; any lookup or
                // click failure is only logged.
                try {
                    View sexoVideoFullscreen = videoPlayerView.getPlayerView().findViewById(R.id.sexo_video_fullscreen);
                    sexoVideoFullscreen.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // The first menu press opens a dialog that cannot be cancelled by tapping outside, and
            // a second press while it is open closes the screen. Both buttons clear isShowMenu.
            case KeyEvent.KEYCODE_MENU:
                if (isShowMenu) {
                    finish();
                } else {
                    isShowMenu = true;
                    TipDialog tipDialog = new TipDialog(getContext());
                    tipDialog.setCancelable(false);
                    tipDialog.setTitle("温馨提示").setMessage("是否退出播放界面？此时点击菜单键会退出播放界面")
                            .setPositiveButton("退出", new TipDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(TipDialog dialog) {
                            finish();
                            dialog.dismiss();
                            isShowMenu = false;
                        }
                    }).setNegativeButton("取消", new TipDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(TipDialog dialog) {
                            isShowMenu = false;
                            dialog.dismiss();
                        }
                    })
                            .show();

                }
        }


        // Enter, D-pad center and menu presses still reach the base class after being handled
        // above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        try {
            // The screen closes only when the player reports that it has not consumed back; any
            // exception also closes it.
            if (player.onBackPressed()) {

                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.speed:
                showSpeedMenu(view);
                break;
            case R.id.mode:
                showModeMenu(view);
                break;
            case R.id.video_help:
                // Help opens the page from R.string.help_url.
                WebLauncher.openPage(getContext(), getString(R.string.help_url), null);
                break;
            case R.id.dlan:
                Intent intent = new Intent(getContext(), ClingMainActivity.class);
                // Casting and copying use the external form of the play address.
                intent.putExtra("url", PlayUrlUtil.toExternalPlayUrl(getContext(), url));
                startActivity(intent);
                break;
            case R.id.other:
                ShareUtil.findChooserToDeal(getContext(),PlayUrlUtil.toPlayUrl(url));
                break;
            case R.id.copy:
                Helper.copyToClipboard(getContext(), PlayUrlUtil.toExternalPlayUrl(getContext(), url));
                ToastMgr.toastShortCenter(getContext(), "已复制链接");
                break;
            case R.id.player_x5:
                PlayerLauncher.launch(getContext(),title,PlayUrlUtil.toPlayUrl(url));
                break;
            case R.id.download:
                if (url.startsWith("http://127.0.0.1")) {
                    ToastMgr.toastShortCenter(getContext(), "这个视频已经下载过了哦");
                } else {
                    EventBus.getDefault().post(new AppDownloadTaskEvent(new DowningMovie(title, url)));
                }

                break;
            case R.id.next:
                // In chapter mode the chapter list decides the next video, and clickNum is not
                // used.
                if (isLoadedChaptersMode) {
                    loadNextChapterUseList();
                    return;
                }
                // Same attempt limit and url0→url1→url2 order as onPlayEnd; here each posted
                // ChapterEvent carries the new address.
                if (clickNum > 1) {
                    ToastMgr.toastShortCenter(getContext(), "没有下一集信息");
                    break;
                }
                clickNum++;
                if (url1 == null) {
                    url1 = getIntent().getStringExtra("url1");
                }
                if (url2 == null) {
                    url2 = getIntent().getStringExtra("url2");
                }
                if (url.equals(url0) && url1 != null && !url1.equals("")) {
                    url = url1;
                    title = getIntent().getStringExtra("title1");
                    videoPlayerView.setTitle(title);
                    player.reset();
                    player.setPlayUri(PlayUrlUtil.toPlayUrl(url));
                    position = HeavyTaskUtil.getPlayerPos(getContext(), url);
                    player.setPosition(position);
                    player.startPlayer();
                    if (url.contains("127.0.0") || url.startsWith("file")) {
                        EventBus.getDefault().postSticky(new DownListClickEvent());
                    } else {
                        EventBus.getDefault().postSticky(new ChapterEvent(url));
                    }
                } else if (url.equals(url1) && url2 != null && !url2.equals("")) {
                    url = url2;
                    title = getIntent().getStringExtra("title2");
                    videoPlayerView.setTitle(title);
                    player.reset();
                    player.setPlayUri(PlayUrlUtil.toPlayUrl(url));
                    position = HeavyTaskUtil.getPlayerPos(getContext(), url);
                    player.setPosition(position);
                    player.startPlayer();
                    if (url.contains("127.0.0") || url.startsWith("file")) {
                        EventBus.getDefault().postSticky(new DownListClickEvent());
                    } else {
                        EventBus.getDefault().postSticky(new ChapterEvent(url));
                    }
                } else {
                    ToastMgr.toastShortCenter(getContext(), "没有下一集信息");
                }
                break;
            case R.id.chapter:
                //章节
                Intent intent1 = new Intent(getContext(), ChapterListActivity.class);
                // Opens the chapter list for playback, not for download. The "player" extra lets
                // the returned OnChangedVideoEvent be matched in onChangedVideo.
                intent1.putExtra("isForDownload", false);
                intent1.putExtra("player","V4VideoPlayer");
                // The scene transition needs Lollipop or newer; older versions start the activity
                // without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(intent1, ActivityOptions.makeSceneTransitionAnimation(V4VideoPlayer.this).toBundle());
                } else {
                    startActivity(intent1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Changes speed by restarting the same address at the current offset. Example: at 120000 ms,
     * choosing 1.5 resets, sets speed 1.5 with pitch 1 and starts again at 120000 ms. The local
     * position hides the field, which keeps its value.
     */
    private void playFromSpeed(float speed) {
        long position = player.getCurrentPosition();
        player.reset();

        player.setPlaybackParameters(speed, 1);
        player.setPlayUri(PlayUrlUtil.toPlayUrl(url));
        player.setPosition(position);

        player.startPlayer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 304 on both sides marks a result from the page opened by xiuTan; the new address
        // plays without a saved start position.
        if (requestCode == 304 && resultCode == 304) {

            title = data.getStringExtra("title");
            url = data.getStringExtra("videourl");
            player.reset();
            videoPlayerView.setTitle(title);
            player.setPlayUri(PlayUrlUtil.toPlayUrl(url));

            player.startPlayer();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the in-app web page with the current play address, tagged 304, so that a replacement
     * address can come back through onActivityResult.
     */
    public void xiuTan() {

        Intent intent = new Intent();
        intent.setClass(getContext(), web.class);
        intent.putExtra("url", PlayUrlUtil.toPlayUrl(url));
        intent.putExtra("uWho", 304);
        startActivityForResult(intent, 304);

    }

    /**
     * Each menu item restarts playback at a fixed speed from 0.5× to 2× through playFromSpeed.
     */
    private void showSpeedMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        popupMenu.getMenuInflater().inflate(R.menu.video_speed, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.player_speed_dian_wu:
                        playFromSpeed(0.5f);
                        break;
                    case R.id.player_speed_dian_ba:
                        playFromSpeed(0.8f);
                        break;
                    case R.id.player_speed_one:
                        playFromSpeed(1f);
                        break;
                    case R.id.player_speed_one2:
                        playFromSpeed(1.2f);
                        break;
                    case R.id.player_speed_one5:
                        playFromSpeed(1.5f);
                        break;
                    case R.id.player_speed_two:
                        playFromSpeed(2f);
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Each choice sets the view's resize mode right away and stores the same number, which
     * processLogic reads when the screen next opens.
     */
    private void showModeMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        popupMenu.getMenuInflater().inflate(R.menu.video_mode, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.resize_mode_fill:
                        videoPlayerView.getPlayerView().setResizeMode(3);
                        PreferenceMgr.put(getContext(), "ijkplayer", "resizeMode", 3);
                        break;
                    case R.id.resize_mode_fit:
                        videoPlayerView.getPlayerView().setResizeMode(0);
                        PreferenceMgr.put(getContext(), "ijkplayer", "resizeMode", 0);
                        break;
                    case R.id.resize_mode_fixed_height:
                        videoPlayerView.getPlayerView().setResizeMode(2);
                        PreferenceMgr.put(getContext(), "ijkplayer", "resizeMode", 2);
                        break;
                    case R.id.resize_mode_fixed_width:
                        videoPlayerView.getPlayerView().setResizeMode(1);
                        PreferenceMgr.put(getContext(), "ijkplayer", "resizeMode", 1);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }
}
