/*
 * An activity that hands a video URL to a player rather than playing it itself. On open it saves
 * the title and URL as the last played ones. It then either launches at once, when the
 * "third_jump" setting is on, or runs a 3.5-second countdown that shows its progress in guideTitle
 * and launches at the end unless cancelled. Buttons cancel, launch now, send the URL to the simple
 * player, a DLNA screen or the web sniffing page, copy it, queue a download, or step to the next
 * episode. The next episode comes from ChapterManager in chapter mode, otherwise from up to two
 * extra URLs in the intent. OnChangedVideoEvent is received while the activity is registered with
 * EventBus, from initView until onDestroy.
 */
package com.jalrevio.movienow.ui.videoPlayer;

import app.widget.dialog.tip.TipDialog;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrevio.browser.activity.web;
import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.DowningMovie;
import com.jalrevio.movienow.core.event.ChapterEvent;
import com.jalrevio.movienow.core.url.PlayUrlUtil;
import com.jalrevio.movienow.core.player.PlayerLauncher;
import com.jalrevio.movienow.ui.chapter.ChapterItem;
import com.jalrevio.movienow.ui.chapter.ChapterListActivity;
import com.jalrevio.movienow.ui.chapter.ChapterManager;
import com.jalrevio.movienow.ui.event.AppDownloadTaskEvent;
import com.jalrevio.movienow.ui.event.DownListClickEvent;
import com.jalrevio.movienow.ui.event.OnChangedVideoEvent;
import com.jalrevio.movienow.ui.setting.DownloadCenterActivity;
import com.jalrevio.movienow.util.Helper;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.ToastMgr;
import com.zane.androidupnpdemo.ui.ClingMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommonVideoPlayer extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CommonVideoPlayer";

    /**
     * Kept only when the intent has no non-empty "title" extra.
     */
    private String title = "视频播放";
    private TextView guideTitle;
    private String url;
    /**
     * Counts next-button presses outside chapter mode; two presses pass the check, the third is
     * refused.
     */
    private int clickNum = 0;
    /**
     * url0 holds the starting URL, and url1 and url2 the fallback episodes; null means the intent
     * extra has not been read yet, and "" means there is none.
     */
    private String url0;
    private String url1;
    private String url2;
    /**
     * True while the exit dialog is open; a second menu press then finishes the activity at once.
     */
    private boolean isShowMenu = false;
    private String playerName = "腾讯X5";
    /**
     * Cleared by stopTimer or by an immediate launch, so the countdown's onFinish does not launch
     * a second time.
     */
    private boolean needStartPlayer = true;

    private boolean isLoadedChaptersMode = false;//是否处于课程列表模式

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_play_common);
    }

    @Override
    protected void initView() {
        String titleExtra = getIntent().getStringExtra("title");
        if (titleExtra != null && !titleExtra.equals("")) {
            title = titleExtra;
        }

        // url0 lets the next button tell which fallback comes after the current URL.
        url = getIntent().getStringExtra("videourl");
        url0 = url;

        PreferenceMgr.put(getContext(), "lastTitle", title);
        PreferenceMgr.put(getContext(), "lastPlayUrl", url);

        // Replaces the default name when the intent has a playerName extra.
        if (getIntent().getStringExtra("playerName") != null) {
            playerName = getIntent().getStringExtra("playerName");
        }

        findView(R.id.video_help).setOnClickListener(this);
        findView(R.id.next).setOnClickListener(this);
        findView(R.id.chapter).setOnClickListener(this);
        findView(R.id.speed).setOnClickListener(this);
        findView(R.id.mode).setOnClickListener(this);


        View downloadButton = findView(R.id.download);
        downloadButton.setOnClickListener(this);
        downloadButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(getContext(), DownloadCenterActivity.class));
                return true;
            }
        });

        findView(R.id.player_x5).setOnClickListener(this);
        findView(R.id.dlan).setOnClickListener(this);
        findView(R.id.xiutan).setOnClickListener(this);
        findView(R.id.copy).setOnClickListener(this);

        findView(R.id.guide_open).setOnClickListener(this);
        findView(R.id.guide_cancel).setOnClickListener(this);
        findView(R.id.guide_back).setOnClickListener(this);
        guideTitle = findView(R.id.guide_title);

        clickNum = 0;
        //注册事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected void processLogic(Bundle savedInstanceState) {
        //直接通知外部播放器播放
        if ((Boolean) PreferenceMgr.get(getContext(), "ijkplayer", "third_jump", false)) {
            needStartPlayer = false;
            startPlayer(title, url);
        } else {
            timer.start();
        }

        //检查是否属于课程表模式
        isLoadedChaptersMode = ChapterManager.getInstance().selectByUrl(url);

    }


    @Subscribe
    public void onChangedVideo(OnChangedVideoEvent event) {
        // The name must match the "player" extra the chapter button passes to ChapterListActivity;
        // events for other players are ignored.
        if ("CommonVideoPlayer".equals(event.getPlayer())) {
            title = event.getTitle();
            url = event.getUrl();
            url0 = url;
            // Setting "" instead of null keeps the next button from re-reading the fallbacks,
            // which belong to the old video.
            url1 = "";
            url2 = "";

            PreferenceMgr.put(getContext(), "lastTitle", title);
            PreferenceMgr.put(getContext(), "lastPlayUrl", url);

            stopTimer();
            startPlayer(title, url);
            //如果用户在课程表中进行了切换操作，需要刷新状态，表明已经处于课程表模式
            isLoadedChaptersMode = true;
            // Sticky, so a chapter list opened later still receives the current URL.
            EventBus.getDefault().postSticky(new ChapterEvent(url));
        }
    }


    /**
     * 3500 ms with 1000 ms ticks: the first tick shows 3500 / 1000 = 3 seconds, and later ticks
     * count down by integer division.
     */
    private CountDownTimer timer = new CountDownTimer(3500, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (guideTitle != null)
                guideTitle.setText("正在启动" + playerName + " 播放器 " + millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            if (needStartPlayer)
                startPlayer(title, url);
        }
    };

    @Override
    protected void onDestroy() {
        Log.w(TAG, "onDestroy: ");
        // The countdown is stopped before teardown so onFinish cannot launch a player after the
        // activity is gone.
        stopTimer();
        //反注册EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Returning true here means super.onKeyDown is never called for back.
                onBackPressed();
                return true;
            }
            case KeyEvent.KEYCODE_MENU:
                if (isShowMenu) {
                    finish();
                } else {
                    isShowMenu = true;
                    TipDialog tipDialog = new TipDialog(getContext());
                    // Not cancelable, so isShowMenu is reset only through the two buttons.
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
                    }).show();
                }
                break;
        }
        // The menu case breaks out and still reaches super.onKeyDown.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_help: {
                WebLauncher.openPage(getContext(), getString(R.string.help_url), null);
                break;
            }

            case R.id.download: {
                // A loopback URL is treated as already downloaded, so no task is posted.
                if (url.startsWith("http://127.0.0.1")) {
                    ToastMgr.toastShortCenter(getContext(), "这个视频已经下载过了哦");
                } else {
                    // The title and URL are handed to the subscribers of AppDownloadTaskEvent.
                    EventBus.getDefault().post(new AppDownloadTaskEvent(new DowningMovie(title, url)));
                }
                break;
            }
            case R.id.next: {
                if (isLoadedChaptersMode) {
                    ChapterItem chapter = ChapterManager.getInstance().nextChapter();
                    if (chapter == null) {
                        ToastMgr.toastShortBottomCenter(getContext(), "没有下一集了！");
                    } else {
                        title = chapter.getTitle();
                        url = chapter.getUrl();
                        startPlayer(title, url);
                        EventBus.getDefault().postSticky(new ChapterEvent(url));
                    }
                } else {
                    // Trace: on the first press clickNum goes 0 to 1 and url0 moves to url1; on
                    // the second it goes 1 to 2 and url1 moves to url2; the third press sees 2 and
                    // is refused. The count goes up even when no fallback exists.
                    if (clickNum > 1) {
                        ToastMgr.toastShortCenter(getContext(), "没有下一集信息");
                        return;
                    }
                    clickNum++;
                    if (url1 == null) {
                        url1 = getIntent().getStringExtra("url1");
                    }
                    if (url2 == null) {
                        url2 = getIntent().getStringExtra("url2");
                    }
                    // The step is chosen by matching the current URL, so the move to url1 happens
                    // only while url still equals url0.
                    if (url.equals(url0) && url1 != null && !url1.equals("")) {
                        url = url1;
                        title = getIntent().getStringExtra("title1");

                        PreferenceMgr.put(getContext(), "lastTitle", title);
                        PreferenceMgr.put(getContext(), "lastPlayUrl", url);
                        // Local or file URLs post DownListClickEvent, while others post
                        // ChapterEvent with no URL here but with the URL in the url2 branch below.
                        if (url.contains("127.0.0") || url.startsWith("file")) {
                            //发送广播
                            EventBus.getDefault().postSticky(new DownListClickEvent());
                        } else {
                            EventBus.getDefault().postSticky(new ChapterEvent());
                        }
                    } else {
                        if (url.equals(url1) && url2 != null && !url2.equals("")) {
                            url = url2;
                            title = getIntent().getStringExtra("title2");
                            PreferenceMgr.put(getContext(), "lastTitle", title);
                            PreferenceMgr.put(getContext(), "lastPlayUrl", url);
                            if (url.contains("127.0.0") || url.startsWith("file")) {
                                //发送广播
                                EventBus.getDefault().postSticky(new DownListClickEvent());
                            } else {
                                EventBus.getDefault().postSticky(new ChapterEvent(url));
                            }
                        } else {
                            ToastMgr.toastShortCenter(getContext(), "没有下一集信息");
                            return;
                        }
                    }
                    // Reached only after url and title were moved to a fallback; the branches with
                    // no fallback return early.
                    startPlayer(title, url);
                }
                break;
            }

            case R.id.xiutan: {
                xiuTan();
                break;
            }

            case R.id.chapter: {
                Intent intent = new Intent(getContext(), ChapterListActivity.class);
                intent.putExtra("isForDownload", false);
                intent.putExtra("player", "CommonVideoPlayer");

                //启动Activity
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                } else {
                    startActivity(intent);
                }
                break;
            }

            case R.id.speed: {
                ToastMgr.toastShortBottomCenter(getContext(), "当前模式不支持此功能");
                break;
            }

            case R.id.mode: {
                ToastMgr.toastShortBottomCenter(getContext(), "当前模式不支持此功能");
                break;
            }

            case R.id.player_x5: {
                stopTimer();
                guideTitle.setText("已经取消操作");
                // launchSimple is used here, not launch, so playerName is not applied to this
                // button.
                PlayerLauncher.launchSimple(getContext(), title, PlayUrlUtil.toPlayUrl(url));
                break;
            }

            case R.id.dlan: {
                stopTimer();
                guideTitle.setText("已经取消操作");
                Intent intent = new Intent(getContext(), ClingMainActivity.class);
                // The DLNA screen gets toExternalPlayUrl, whereas the players get toPlayUrl.
                intent.putExtra("url", PlayUrlUtil.toExternalPlayUrl(getContext(), url));
                startActivity(intent);
                break;
            }

            case R.id.copy: {
                Helper.copyToClipboard(getContext(), PlayUrlUtil.toExternalPlayUrl(getContext(), url));
                ToastMgr.toastShortCenter(getContext(), "已复制链接");
                break;
            }

            case R.id.guide_cancel: {
                stopTimer();
                guideTitle.setText("已经取消操作");
                break;
            }

            case R.id.guide_open: {
                stopTimer();
                startPlayer(title, url);
                break;
            }

            case R.id.guide_back: {
                finish();
                break;
            }
        }
    }

    /**
     * The flag is cleared before cancel, so even if cancel throws, onFinish will not launch.
     */
    private void stopTimer() {
        needStartPlayer = false;
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * guideTitle reports whether PlayerLauncher accepted the launch.
     */
    private void startPlayer(String title, String url) {
        // The URL is converted with toPlayUrl before launch, and the text reflects what launch
        // returned.
        boolean launched = PlayerLauncher.launch(getContext(), playerName, title, PlayUrlUtil.toPlayUrl(url));
        if (!launched) {
            guideTitle.setText("启动失败，请检查您的设置！");
        } else {
            guideTitle.setText("已经为您启动 " + playerName + " 播放器");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must equal the code used in xiuTan; the result is used only when both the request code
        // and the result code equal it.
        int xiuTanCode = 0x0130;
        if (requestCode == xiuTanCode && resultCode == xiuTanCode) {
            title = data.getStringExtra("title");
            url = data.getStringExtra("videourl");
            startPlayer(title, url);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops the countdown, then opens the web page for sniffing; the video it picks comes back
     * through onActivityResult.
     */
    public void xiuTan() {
        stopTimer();
        guideTitle.setText("已经取消操作");

        Intent intent = new Intent();
        int xiuTanCode = 0x0130;
        intent.setClass(getContext(), web.class);
        intent.putExtra("url", PlayUrlUtil.toPlayUrl(url));
        // The same code goes out as "uWho"; onActivityResult accepts only a result code equal to
        // it.
        intent.putExtra("uWho", xiuTanCode);
        intent.putExtra("is_xiu_tan", true);
        startActivityForResult(intent, xiuTanCode);
    }

}
