/*
 * An Android activity that plays one video address through the GSY detail-player base on top of
 * ijkplayer, resumes it from a saved position and offers speed, display-mode, download, casting,
 * sharing, copy and chapter actions. onCreate runs initView first, because the option builder
 * later reads the url and position fields that initView fills from the launching intent. The url
 * and title fields always hold the video now playing, and every switch goes through
 * detailPlayer.setUp followed by startPlayLogic. A background timer keeps saving the playback
 * position under whatever url is current. "Next" follows either the ChapterManager list or at most
 * two follow-up addresses passed as intent extras.
 */
package com.jalrevio.movienow.ui.videoPlayer;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.jalrevio.browser.activity.web;
import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.DowningMovie;
import com.jalrevio.movienow.core.event.ChapterEvent;
import com.jalrevio.movienow.core.player.PlayerLauncher;
import com.jalrevio.movienow.core.url.PlayUrlUtil;
import com.jalrevio.movienow.ui.chapter.ChapterItem;
import com.jalrevio.movienow.ui.chapter.ChapterListActivity;
import com.jalrevio.movienow.ui.chapter.ChapterManager;
import com.jalrevio.movienow.ui.event.AppDownloadTaskEvent;
import com.jalrevio.movienow.ui.event.DownListClickEvent;
import com.jalrevio.movienow.ui.event.OnChangedVideoEvent;
import com.jalrevio.movienow.ui.setting.DownloadCenterActivity;
import com.jalrevio.movienow.util.HeavyTaskUtil;
import com.jalrevio.movienow.util.Helper;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.ShareUtil;
import com.jalrevio.movienow.util.ToastMgr;
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.zane.androidupnpdemo.ui.ClingMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class V6VideoPlayer extends GSYBaseActivityDetail<StandardGSYVideoPlayer> implements View.OnClickListener {

    /**
     * The single player view; the base class gets it through getGSYVideoPlayer, and every video
     * switch in this activity calls setUp and startPlayLogic on it.
     */
    private StandardGSYVideoPlayer detailPlayer;

    private static final String TAG = "V6VideoPlayer";

    /**
     * url is the address now playing and url0 is where the extra-based episode chain starts. url1
     * and url2 stay null until nextVideo first reads them from the intent; onChangedVideo sets
     * them to "" so they are not read again.
     */
    private String url, url1, url2, url0;
    private String title = "视频播放";
    /**
     * Saved offset for the current url, read from HeavyTaskUtil and handed to the player as its
     * seek-on-start point; 0 plays from the beginning.
     */
    private int position = 0;
    /**
     * Only the first playback error opens the web page through xiuTan; it is never reset, so every
     * later error only shows a toast.
     */
    private boolean hasGetWrong = false;
    /**
     * Counts steps through the url1/url2 chain; nextVideo refuses once it is above 1, which allows
     * exactly two advances.
     */
    private int clickNum = 0;

    /**
     * Runs on the Timer's own thread and saves the position under the url current at that moment.
     * Only positive positions are stored, so a player that has not started yet does not overwrite
     * a saved offset with 0. The catch keeps an exception from ending the timer thread, which
     * would stop all later saves.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            try {
                int nowPosition = detailPlayer.getCurrentPositionWhenPlaying();
                if (nowPosition > 0) {
                    HeavyTaskUtil.saveNowPlayerPos(getContext(), url, nowPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Created once per activity and cancelled in onDestroy; a cancelled java.util.Timer cannot be
     * scheduled again.
     */
    private Timer timer = new Timer();
    /**
     * When true, nextVideo takes the next entry from ChapterManager instead of the url1/url2
     * extras. It is set when the manager finds the starting url in its list, and again by
     * onChangedVideo.
     */
    private boolean isLoadedChaptersMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_v6);

        detailPlayer = findViewById(R.id.video_player);

        initView();

        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.GONE);
        initVideoBuilderMode();
        // Playback starts before the EventBus registration and before the chapter lookup, so the
        // chapter mode is decided for the intent's url after playback has begun.
        detailPlayer.startPlayLogic();

        // The check keeps a second register call from being made for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        isLoadedChaptersMode = ChapterManager.getInstance().selectByUrl(url);
    }

    @Override
    public boolean getDetailOrientationRotateAuto() {
        return true;
    }

    @Override
    public StandardGSYVideoPlayer getGSYVideoPlayer() {
        return detailPlayer;
    }

    @Override
    public void onPrepared(String url, Object... objects) {
        if (orientationUtils == null) {
            throw new NullPointerException("initVideo() or initVideoBuilderMode() first");
        }
        // Sensor rotation is enabled only when this activity asks for automatic rotation and the
        // base class is not sizing full screen by itself.
        orientationUtils.setEnable(getDetailOrientationRotateAuto() && !isAutoFullWithSize());
        isPlay = true;
        // This defaults to true, so unless the user turned it off, every prepared video switches
        // to landscape. resolveByClick toggles, so it runs only while not landscape.
        if ((boolean) PreferenceMgr.get(getContext(), "ijkplayer", "justLand", true)
                && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            orientationUtils.resolveByClick();
        }

        // Starts playback now that the player has reported it is prepared.
        detailPlayer.startAfterPrepared();
    }

    @Override
    public GSYVideoOptionBuilder getGSYVideoOptionBuilder() {
        // The options go to GSYVideoManager.instance(), a shared singleton, so they apply to the
        // ijk player the manager creates next and not just to this view.
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear ", 1));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "buffer_size", 1316));
        //1为开启准确seek
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1));
        //开启无限大读缓冲区（直播卡顿开这个）
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "infbuf", 1));
        //分析时长，单位微妙
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 50000));
        //分析时长，单位微妙
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1));
        //播放前的探测Size，默认是1M, 改小一点会出画面更快
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 16*1024));
        //跳过循环滤波（前向参考）
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0));
        //跳帧 0
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0));

        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32));
        //最大缓存时长
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_CODEC, "max_cached_duration", 3000));
        //播放前缓冲
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "crypto,file,http,https,tcp,tls,udp,hls"));

        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5));

        GSYVideoManager.instance().setOptionModelList(list);

        //1代表硬解，0代表软解
        if ((boolean) PreferenceMgr.get(getContext(), "ijkplayer", "mIsUsingMediaCodec", true)) {
            GSYVideoType.enableMediaCodec();
            GSYVideoType.enableMediaCodecTexture();
        }

        // Maps the stored mode to a GSY show type, using the values that showModeMenu stores: 0
        // (fit) gives 0, 1 (fixed width) gives -4, 2 (fixed height) gives 0, and 3 (fill) gives 4.
        // Any other stored value falls back to 0.
        int mode = (int) PreferenceMgr.get(getContext(), "ijkplayer", "resizeMode", 0);
        switch (mode) {
            case 0:
                GSYVideoType.setShowType(0);
                break;
            case 1:
                GSYVideoType.setShowType(-4);
                break;
            case 2:
                GSYVideoType.setShowType(0);
                break;
            case 3:
                GSYVideoType.setShowType(4);
                break;
            default:
                GSYVideoType.setShowType(0);
                break;
        }

        // The stored address goes through PlayUrlUtil.toPlayUrl before playing. Seek-on-start uses
        // the position that initView looked up, so a resumed video starts where the timer last
        // saved it.
        return new GSYVideoOptionBuilder()
                .setUrl(PlayUrlUtil.toPlayUrl(url))
                .setCacheWithPlay(false)
                .setShowFullAnimation(false)
                .setVideoTitle(title)
                .setNeedLockFull(true)
                .setRotateViewAuto(false)
                .setLockLand(true)
                .setStartAfterPrepared(true)
                .setSeekOnStart(position);
    }

    /**
     * Overrides the base full-screen hook with no action.
     */
    @Override
    public void clickForFullScreen() {

    }


    private void initView() {
        // The default title is kept when the extra is null or empty.
        String titleExtra = getIntent().getStringExtra("title");
        if (titleExtra != null && !titleExtra.equals("")) {
            title = titleExtra;
        }
        url = getIntent().getStringExtra("videourl");
        url0 = url;
        // A positive value means the timer saved this url earlier, so the user is told that
        // playback jumps to it.
        position = HeavyTaskUtil.getPlayerPos(getContext(), url);
        if (position > 0) {
            ToastMgr.toastShortBottomCenter(getContext(), "已跳转到上次播放位置");
        }

        findView(R.id.video_help).setOnClickListener(this);
        findView(R.id.next).setOnClickListener(this);
        findView(R.id.chapter).setOnClickListener(this);
        findView(R.id.speed).setOnClickListener(this);
        findView(R.id.mode).setOnClickListener(this);
        View downloadButton = findView(R.id.download);
        downloadButton.setOnClickListener(this);
        // A long press opens the download center, while a short press is handled in onClick and
        // queues a download.
        downloadButton.setOnLongClickListener(new View.OnLongClickListener() {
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

        clickNum = 0;
        // The first save runs at once and then every 5000 ms, until onDestroy cancels the timer.
        timer.schedule(timerTask, 0, 5000);
    }

    @Subscribe
    public void onChangedVideo(OnChangedVideoEvent event) {
        // ChapterListActivity is opened with this class's simple name as the "player" extra, and
        // events meant for other players are ignored.
        if (!V6VideoPlayer.class.getSimpleName().equals(event.getPlayer())) {
            return;
        }
        title = event.getTitle();
        url = event.getUrl();
        // Resetting url0 and blanking url1/url2 cuts off the intent-extra chain; from here on,
        // nextVideo follows the chapter list.
        url0 = url;
        url1 = "";
        url2 = "";
        isLoadedChaptersMode = true;
        detailPlayer.setUp(PlayUrlUtil.toPlayUrl(url), false, title);
        detailPlayer.startPlayLogic();
        // Sticky, so a subscriber that registers later still receives the url now playing.
        EventBus.getDefault().postSticky(new ChapterEvent(url));
    }

    private void loadNextChapterUseList() {
        // null means the list has no entry after the current one.
        ChapterItem nextChapterItem = ChapterManager.getInstance().nextChapter();
        if (nextChapterItem == null) {
            ToastMgr.toastShortBottomCenter(getContext(), "没有下一集了！");
            return;
        }
        title = nextChapterItem.getTitle();
        url = nextChapterItem.getUrl();

        detailPlayer.setUp(PlayUrlUtil.toPlayUrl(url), false, title);
        detailPlayer.startPlayLogic();
        EventBus.getDefault().postSticky(new ChapterEvent(url));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_help:
                WebLauncher.openPage(getContext(), getString(R.string.help_url), null);
                break;
            case R.id.next:
                nextVideo();
                break;
            case R.id.mode:
                showModeMenu(v);
                break;
            case R.id.download:
                if (url.startsWith("http://127.0.0.1")) {
                    ToastMgr.toastShortCenter(getContext(), "这个视频已经下载过了哦");
                } else {
                    EventBus.getDefault().post(new AppDownloadTaskEvent(new DowningMovie(title, url)));
                }
                break;
            case R.id.player_x5:
                PlayerLauncher.startX5Player(getContext(), title, PlayUrlUtil.toPlayUrl(url));
                break;
            case R.id.speed:
                showSpeedMenu(v);
                break;
            case R.id.other:
                ShareUtil.findChooserToDeal(getContext(), PlayUrlUtil.toPlayUrl(url));
                break;
            case R.id.copy:
                Helper.copyToClipboard(getContext(), PlayUrlUtil.toExternalPlayUrl(getContext(), url));
                ToastMgr.toastShortCenter(getContext(), "已复制链接");
                break;
            case R.id.chapter: {
                Intent intent = new Intent(getContext(), ChapterListActivity.class);
                intent.putExtra("isForDownload", false);
                intent.putExtra("player", V6VideoPlayer.class.getSimpleName());
                // Scene-transition options exist only from API 21, so older devices start the
                // chapter list without an animation.
                if (Build.VERSION.SDK_INT >= 21) {
                    startActivity(intent,
                            ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                } else {
                    startActivity(intent);
                }
            }
            break;
            case R.id.dlan: {
                Intent intent = new Intent(getContext(), ClingMainActivity.class);
                // The cast screen gets the external form of the address from
                // PlayUrlUtil.toExternalPlayUrl rather than the playback form.
                intent.putExtra("url", PlayUrlUtil.toExternalPlayUrl(getContext(), url));
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * The generic return type lets callers assign the found view without a cast.
     */
    private <VT extends View> VT findView(@IdRes int id) {
        return findViewById(id);
    }

    private void showSpeedMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.video_speed, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.player_speed_two:
                        // Each menu entry sets a fixed rate, from 0.5x up to 2x; items not listed
                        // leave the speed unchanged.
                        detailPlayer.setSpeed(2f, true);
                        break;
                    case R.id.player_speed_one5:
                        detailPlayer.setSpeed(1.5f, true);
                        break;
                    case R.id.player_speed_one2:
                        detailPlayer.setSpeed(1.2f, true);
                        break;
                    case R.id.player_speed_one:
                        detailPlayer.setSpeed(1.0f, true);
                        break;
                    case R.id.player_speed_dian_ba:
                        detailPlayer.setSpeed(0.8f, true);
                        break;
                    case R.id.player_speed_dian_wu:
                        detailPlayer.setSpeed(0.5f, true);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void showModeMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.video_mode, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.resize_mode_fit: {
                        GSYVideoType.setShowType(0);
                        // The value stored with each item is the one the switch in
                        // getGSYVideoOptionBuilder maps back, so the choice is applied now and
                        // kept for the next start. For example, fill stores 3, which that switch
                        // turns back into show type 4.
                        PreferenceMgr.put(getContext(), "ijkplayer", "resizeMode", 0);
                    }
                    break;
                    case R.id.resize_mode_fill: {
                        GSYVideoType.setShowType(4);
                        PreferenceMgr.put(getContext(), "ijkplayer", "resizeMode", 3);
                    }
                    break;
                    case R.id.resize_mode_fixed_width: {
                        GSYVideoType.setShowType(-4);
                        PreferenceMgr.put(getContext(), "ijkplayer", "resizeMode", 1);
                    }
                    break;
                    case R.id.resize_mode_fixed_height: {
                        GSYVideoType.setShowType(0);
                        PreferenceMgr.put(getContext(), "ijkplayer", "resizeMode", 2);
                    }
                    break;
                }
                return true;
            }
        });

    }

    /**
     * Opens the in-app web page for the current playback address, using request code 304 with a
     * matching uWho extra; onActivityResult accepts a new address only for this code.
     */
    public void xiuTan() {
        Intent intent = new Intent();
        intent.setClass(getContext(), web.class);
        intent.putExtra("url", PlayUrlUtil.toPlayUrl(url));
        intent.putExtra("uWho", 304);
        startActivityForResult(intent, 304);
    }

    /**
     * 最多连续有限剧集
     */
    private void nextVideo() {
        // Chapter mode skips the extra chain and its counter entirely.
        if (isLoadedChaptersMode) {
            loadNextChapterUseList();
            return;
        }
        if (clickNum > 1) {
            ToastMgr.toastShortCenter(getContext(), "没有下一集信息了");
            return;
        }

        // The counter goes up before checking whether a next address exists, so a failed attempt
        // also uses up one of the two steps. Trace with url0 = A, url1 = B and url2 = C: the first
        // call moves from A to B (clickNum 1), the second from B to C (clickNum 2), and a third is
        // refused.
        clickNum++;
        if (url1 == null) {
            url1 = getIntent().getStringExtra("url1");
        }
        if (url2 == null) {
            url2 = getIntent().getStringExtra("url2");
        }

        // The next address is chosen by matching the current url against the chain, and each
        // non-empty url1/url2 comes with its own title extra.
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

        // The new address gets its own saved offset, so switching episodes resumes each one
        // separately.
        position = HeavyTaskUtil.getPlayerPos(getContext(), url);
        detailPlayer.setUp(PlayUrlUtil.toPlayUrl(url), false, title);
        detailPlayer.setSeekOnStart(position);
        detailPlayer.startPlayLogic();
        // Local or file addresses post a DownListClickEvent; any other address posts its url as a
        // sticky ChapterEvent.
        if (url.contains("127.0.0") || url.startsWith("file")) {
            EventBus.getDefault().postSticky(new DownListClickEvent());
        } else {
            EventBus.getDefault().postSticky(new ChapterEvent(url));
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the base teardown, so no save runs against a destroyed
        // player afterwards.
        timer.cancel();
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPlayError(String url, Object... objects) {
        if (!hasGetWrong) {
            hasGetWrong = true;
            xiuTan();
        } else {
            ToastMgr.toastShortBottomCenter(getContext(), "播放失败，试试更换播放器");
        }
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
        // Reaching the end advances exactly as the next button does, including using up a step of
        // the extra chain.
        nextVideo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result of 304 for request 304 replaces the video. The returned address becomes
        // url, so the timer saves positions under it from then on.
        if (requestCode == 304 && resultCode == 304) {
            title = data.getStringExtra("title");
            url = data.getStringExtra("videourl");
            detailPlayer.setUp(PlayUrlUtil.toPlayUrl(url), false, title);
            detailPlayer.startPlayLogic();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns the activity itself, so the anonymous listeners and the timer task get the activity
     * when they call getContext().
     */
    private Context getContext() {
        return this;
    }
}
