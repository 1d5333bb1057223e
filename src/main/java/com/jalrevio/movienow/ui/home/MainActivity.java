/*
 * Runs the app's home screen: a seven-tab pager of listing fragments, a side drawer of tools and
 * settings, and a search entry that opens SearchInputActivity. It binds MainService and registers
 * itself as that service's error, toast and update listener, so update and notice results come
 * back through hasUpdate, hasNotice, showToast and showErr. Each onResume reads the clipboard and
 * offers, by Snackbar, either to import a share string split on "￥" or to play a link that looks
 * like a video file. The update path goes from hasUpdate to downloadAndInstall to install, and
 * when the install permission is missing it detours through system settings and resumes in
 * onActivityResult.
 */
package com.jalrevio.movienow.ui.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalrevio.browser.setup.BrowserSetup;
import com.jalrevio.browser.activity.BookmarkActivity;
import com.jalrevio.browser.activity.HostActivity;
import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchHistory;
import com.jalrevio.movienow.core.player.CoreManager;
import com.jalrevio.movienow.core.player.PlayerLauncher;
import com.jalrevio.movienow.core.develop.Home.DevAddActivity;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.presenter.UserPresenter;
import com.jalrevio.movienow.ui.chapter.ChapterActivity;
import com.jalrevio.movienow.ui.daoHang.DaoHangHot_V3;
import com.jalrevio.movienow.ui.daoHang.DaoHangMovie;
import com.jalrevio.movienow.ui.daoHang.HotDBFragment;
import com.jalrevio.movienow.ui.daoHang.adapter.FragmentAdapter;
import com.jalrevio.movienow.ui.event.HomeMsgEvent;
import com.jalrevio.movienow.ui.event.StartOkEvent;
import com.jalrevio.movienow.ui.setting.AccountActivity;
import com.jalrevio.movienow.ui.setting.DownloadCenterActivity;
import com.jalrevio.movienow.ui.setting.FileListActivity;
import com.jalrevio.movienow.ui.setting.MoreSettingActivity;
import com.jalrevio.movienow.ui.setting.download.DownCenterManager;
import com.jalrevio.movienow.util.CleanMessageUtil;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.Helper;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.ShareUtil;
import com.jalrevio.movienow.util.ToastMgr;
import com.idisfkj.sharelibrary.ShareElementInfo;
import com.maning.updatelibrary.InstallUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.widget.dialog.tip.TipDialog;

/**
 * Acts as the view for UserPresenter (MainView) and as the listener for MainService callbacks; the
 * presenter is attached in initView and detached in onDestroy.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MainService.AppUpdateListener, MainService.ErrorListener, MainService.ToastListener, MainView {
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long mExitTime;

    private UserPresenter presenter;
    /**
     * Drawer menu item chosen by the user, held until the drawer finishes closing; -1 means no
     * pending action.
     */
    private int needDoId = -1;
    /**
     * Local path of the downloaded update APK, kept so install() can be retried after the user
     * grants install permission.
     */
    private String updateApkPath;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private DrawerLayout drawerLayout;
    /**
     * Set only after an automatic update check has actually been started, so later StartOkEvents
     * do not repeat it.
     */
    private boolean updateChecked;


    /**
     * Null until onServiceConnected runs; code that uses it either checks for null or catches the
     * exception.
     */
    private MainService.Binder binder;
    private ServiceConnection conn;
    /**
     * The same Intent is used to bind and to stop MainService, so both refer to the same service.
     */
    private Intent intent;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setTheme(R.style.NoActionMainTheme);
        setContentView(R.layout.activity_main_top);
    }

    @Override
    protected void initView() {
        presenter = new UserPresenter();
        presenter.attachView(this);
        // The pager and tab layout must be found before initViewPagerAdapter and initTab, which
        // use both fields.
        viewPager = findView(R.id.result_main_viewpager);
        tabLayout = findView(R.id.result_main_tab);
        initViewPagerAdapter();
        initTab();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Captured by the touch listener below to split the search bar into left and right halves
        // by screen width.
        int width = dm.widthPixels;
        findView(R.id.main_toolbar_search).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is handled. For example, on a 1080-pixel-wide screen a touch at
                // x > 540 opens search, and any other x toggles the drawer. Returning false leaves
                // the event to the view's normal handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() > width / 2) {
                        goSearchNow(v);
                    } else {
                        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {//打开侧滑
                            drawerLayout.openDrawer(GravityCompat.START);
                        } else {
                            drawerLayout.closeDrawer(GravityCompat.START);
                        }
                        return false;
                    }
                }
                return false;
            }
        });
        findView(R.id.main_search_floatBtn).setOnClickListener(this);
        // drawerLayout is assigned inside initDrawer; the touch listener above reads it only when
        // a touch arrives, by which time this call has run.
        initDrawer();
        MainUtil.GetPermission(getContext());
        BrowserSetup.init();
    }

    public void initViewPagerAdapter() {
        // Linking the tabs before setting the adapter is fine, because TabLayout rebuilds its tabs
        // when the pager's adapter is set, giving one tab per fragment.
        tabLayout.setupWithViewPager(viewPager);
        // The array order fixes the tab order, and the seven labels in initTab are assigned to
        // these indices one by one.
        Fragment[] fragments = new Fragment[7];
        fragments[0] = new DaoHangHot_V3().setCategory("movie");

        fragments[1] = new HotDBFragment().setCategory("tv");

        fragments[2] = new DaoHangMovie().setPosition(0);

        fragments[3] = new DaoHangMovie().setPosition(4);

        fragments[4] = new DaoHangMovie().setPosition(1);

        fragments[5] = new DaoHangMovie().setPosition(2);

        fragments[6] = new DaoHangMovie().setPosition(3);

        // The adapter receives the fixed array, so a tab added here also needs a matching label in
        // initTab.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    /**
     * Must run after initViewPagerAdapter, because getTabAt returns null for indices that have no
     * tab yet; that NullPointerException is caught and shown through DebugUtil.
     */
    public void initTab() {
        try {
            tabLayout.getTabAt(0).setText("热映");
            tabLayout.getTabAt(1).setText("热门电视剧");
            tabLayout.getTabAt(2).setText("电影");
            tabLayout.getTabAt(3).setText("电影二");
            tabLayout.getTabAt(4).setText("电视剧");
            tabLayout.getTabAt(5).setText("动漫");
            tabLayout.getTabAt(6).setText("综艺");
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), e.toString());
        }
        try {
            // Assumes the first child of TabLayout is its tab strip LinearLayout; a different
            // layout would throw ClassCastException, which is caught so the tabs still work
            // without dividers.
            LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Two back presses within 2000 ms close the activity. A slower second press only shows the
        // hint again and restarts the window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastMgr.toastShortBottomCenter(getContext(), "再按一次退出" + getResources().getString(R.string.app_name));
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        //开启服务更新应用
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        intent = new Intent(getContext(), MainService.class);
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Because the chained setters each return the service, all three listener roles
                // are set on the same MainService object.
                binder = (MainService.Binder) service;
                binder.getMyService().setErrorListener(MainActivity.this).setToastListener(MainActivity.this).setUpdateListener(MainActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // unbindService throws IllegalArgumentException when nothing is bound, so the call
                // is wrapped; onDestroy unbinds again later under the same guard.
                try {
                    getContext().unbindService(conn);
                    getContext().stopService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // BIND_AUTO_CREATE starts MainService if it is not running; binder stays null until the
        // connection callback arrives.
        getContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);


        if (presenter.isViewAttached()) {
            presenter.getData();
        }
        // Defaults to "hot", the native tab screen. "web" opens the bookmarks screen, and any
        // other stored value is treated as an address to open as a web page on top of this
        // activity.
        String homepage = (String) PreferenceMgr.get(getContext(), "home", "hot");
        if ("web".equals(homepage)) {
            startActivity(new Intent(getContext(), BookmarkActivity.class));
        } else if (!"hot".equals(homepage)) {
            WebLauncher.openPage(getContext(), homepage, null);
        }
    }

    @Override
    public void showToast(String msg) {
        // Posting to the UI thread lets the service call these listeners from any thread;
        // runOnUiThread runs at once when already on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastMgr.toastShortBottomCenter(getContext(), msg);
            }
        });
    }

    @Override
    public void showErr(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void noUpdate() {
    }

    /**
     * Each tab's first load posts StartOkEvent; the update check runs once per screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartOk(StartOkEvent event) {
        findView(R.id.main_search_floatBtn).setVisibility(View.VISIBLE);
        try {
            // If binder is still null, the call throws before updateChecked is set, so the next
            // StartOkEvent tries again once the service is connected.
            if (!updateChecked) binder.getMyService().updateApp(null);
            updateChecked = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last video link whose Snackbar was dismissed; the same clipboard text is not offered again
     * until it changes.
     */
    private String detectedUrl = "";

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so switching to another app, copying a share string and coming
        // back triggers detection.
        String shareText = Helper.getTextFromClipBoard(getContext());
        if (shareText.startsWith("方圆影视")) {
            // Share strings are fields joined by "￥": parts[1] is the type keyword and parts[2]
            // onward hold the payload. A string with no second field throws
            // ArrayIndexOutOfBoundsException, which the outer catch swallows.
            final String[] parts = shareText.split("￥");
            // An unknown keyword leaves type at -1, which no case below matches, so no Snackbar is
            // shown.
            int type = -1;
            try {
                switch (parts[1]) {
                    case "movie":
                        type = 0;
                        break;
                    case "web":
                        type = 1;
                        break;
                    case "webs":
                        type = 2;
                        break;
                    case "source":
                        type = 3;
                        break;
                    case "device":
                        type = 4;
                        break;
                    case "ad":
                        type = 5;
                        break;
                }
                switch (type) {
                    case 0://视频信息
                        Snackbar.make(viewPager, "剪贴板检测到影视信息", Snackbar.LENGTH_LONG).setAction("查看", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The clipboard is cleared before use so the same share string
                                    // is not detected again on the next resume.
                                    Helper.copyToClipboard(getContext(), "");
                                    SearchHistory history = new SearchHistory();
                                    // Expects at least five fields: film title, source title and
                                    // chapter URL at parts[2], parts[3] and parts[4]. A shorter
                                    // string throws inside the try and the action does nothing.
                                    history.setMovieTitle(parts[2]);
                                    history.setMovieInfoTitle(parts[3]);
                                    history.setChapterUrl(parts[4]);
                                    goChapter(history);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
                        break;
                    case 1://网页信息
                        Snackbar.make(viewPager, "剪贴板检测到视频聚合源信息", Snackbar.LENGTH_LONG).setAction("查看", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Helper.copyToClipboard(getContext(), "");
                                    Intent i = new Intent(getContext(), BookmarkActivity.class);
                                    // The two fields are joined back with "￥" so BookmarkActivity
                                    // receives the name and address as a single extra.
                                    i.putExtra("addWeb", parts[2] + "￥" + parts[3]);
                                    startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
                        break;
                    case 2://网页信息
                        Snackbar.make(viewPager, "剪贴板检测到视频聚合源信息", Snackbar.LENGTH_LONG).setAction("导入", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Helper.copyToClipboard(getContext(), "");
                                    Intent i = new Intent(getContext(), BookmarkActivity.class);
                                    i.putExtra("webs", parts[2]);
                                    startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
                        break;
                    case 3://视频源信息
                        Snackbar.make(viewPager, "剪贴板检测到视频源信息", Snackbar.LENGTH_LONG).setAction("导入", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // More than three fields means several source records were pasted
                                // together, each carrying its own header. These are handed whole
                                // to saveMovieInfoesFromClipboard, while a single record passes
                                // only its payload.
                                if (parts.length > 3) {
                                    try {
                                        saveMovieInfoesFromClipboard(shareText);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        saveMovieInfoFromClipboard(parts[2]);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).show();
                        break;
                    case 4://设备号信息
                        Snackbar.make(viewPager, "剪贴板检测到设备号信息", Snackbar.LENGTH_LONG).setAction("导入", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    saveDeviceIdFromClipboard(parts[2]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
                        break;
                    case 5://广告拦截规则
                        Snackbar.make(viewPager, "剪贴板检测到广告拦截规则", Snackbar.LENGTH_LONG).setAction("导入", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    saveBlockAds(parts[2]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (shareText.startsWith("http")) {
            // Skips a link the user has already dismissed, so a video URL left on the clipboard
            // does not reappear on every resume.
            if (detectedUrl.equals(shareText)) {
                return;
            }
            // Detection is a plain substring test, so any http text that contains ".mp4", ".m3u8"
            // or ".flv" anywhere is offered for playback. Links are not cleared from the
            // clipboard.
            if (shareText.contains(".mp4") || shareText.contains(".m3u8") || shareText.contains(".flv")) {
                Snackbar.make(viewPager, "剪贴板的链接可能是视频链接", Snackbar.LENGTH_LONG).setAction("播放", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayerLauncher.play(getContext(), "来自剪贴板的视频链接", shareText);
                    }
                }).addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar c, int type) {
                        // Recorded on dismissal, whether by the action, a timeout or a swipe, so
                        // the same URL is offered only once.
                        detectedUrl = shareText;
                        super.onDismissed(c, type);
                    }
                }).show();
            }
        }
    }

    /**
     * Combines several pasted source records into one JSON array string for DevAddActivity.
     */
    private void saveMovieInfoesFromClipboard(@NonNull String shareText) {
        // Splits on the full share header. For example, header+A+header+B gives ["", A, B]; the
        // leading empty piece comes from the header at position 0.
        final String[] parts = shareText.split("方圆影视视频源分享，打开方圆影视APP最新版即可获取到视频源信息￥" + "source" + "￥");
        int start = 0;
        // A leading empty piece is skipped by starting at index 1, so it does not become an empty
        // array element.
        if (TextUtils.isEmpty(parts[0])) {
            start = 1;
        }
        // Fewer than two payload pieces means only one record, so it falls back to the
        // single-record path using parts[2] of a plain "￥" split.
        if (parts.length - start < 2) {
            try {
                final String[] p = shareText.split("￥");
                saveMovieInfoFromClipboard(p[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Joins the pieces with commas inside brackets. For the example above, start is 1 and the
        // result is "[A,B]".
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = start; i < parts.length - 1; i++) {
            builder.append(parts[i]);
            builder.append(",");
        }
        builder.append(parts[parts.length - 1]);
        builder.append("]");
        saveMovieInfoFromClipboard(builder.toString());
    }

    /**
     * Clears the clipboard, then hands the rule text to HostActivity through the "ads" extra.
     */
    private void saveBlockAds(@NonNull String shareText) {
        Helper.copyToClipboard(getContext(), "");
        Intent intent = new Intent();
        intent.setClass(getContext(), HostActivity.class);
        intent.putExtra("ads", shareText);
        startActivity(intent);
    }

    /**
     * Clears the clipboard, then hands the device id to AccountActivity through the "id" extra.
     */
    private void saveDeviceIdFromClipboard(String shareText) {
        Helper.copyToClipboard(getContext(), "");
        Intent i = new Intent(getContext(), AccountActivity.class);
        i.putExtra("id", shareText);
        startActivity(i);
    }


    /**
     * Public because it is called from both the single-record and multi-record paths;
     * DevAddActivity receives either one record or a bracketed list under "movieInfo".
     */
    public void saveMovieInfoFromClipboard(String shareText) {
        Helper.copyToClipboard(getContext(), "");
        Intent intent = new Intent();
        intent.setClass(getContext(), DevAddActivity.class);
        intent.putExtra("movieInfo", shareText);
        startActivity(intent);
    }

    /**
     * Opens a shared chapter using the locally stored source whose title matches; without a
     * matching source it only shows a failure toast.
     */
    public void goChapter(SearchHistory history) {
        Intent intent = new Intent();
        intent.setClass(getContext(), ChapterActivity.class);
        // limit(1) keeps unique() from throwing when several stored sources share a title; the
        // first match is used.
        MovieInfo info = EntityManager.getInstance().getMovieInfoDao().queryBuilder().where(MovieInfoDao.Properties.Title.eq(history.getMovieInfoTitle())).limit(1).build().unique();
        if (info == null) {
            ToastMgr.toastShortBottomCenter(getContext(), "查看失败！没有相应的视频源");
            return;
        }
        // Only the listed fields are copied into the MovieInfoUse that is passed as the
        // "MovieInfo" extra.
        MovieInfoUse infoUse = new MovieInfoUse();
        infoUse.setBaseUrl(info.getBaseUrl());
        infoUse.setTitle(info.getTitle());
        infoUse.setSearchFind(info.getSearchFind());
        infoUse.setChapterFind(info.getChapterFind());
        infoUse.setMovieFind(info.getMovieFind());
        infoUse.setSearchUrl(info.getSearchUrl());
        infoUse.setForFearch(info.getForFearch());
        intent.putExtra("MovieInfo", infoUse);
        intent.putExtra("ChapterUrl", history.getChapterUrl());
        intent.putExtra("MovieTitle", history.getMovieTitle());
        // A source with no chapter rule cannot be parsed by ChapterActivity, so the chapter URL is
        // opened as a web page instead; the clipboard is cleared only on the ChapterActivity path.
        if (TextUtils.isEmpty(infoUse.getChapterFind())) {
            WebLauncher.openPage(getContext(), history.getChapterUrl(), null);
        } else {
            Helper.copyToClipboard(getContext(), "");
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        try {
            // Wrapped because the service may already have been unbound in onServiceDisconnected,
            // which would make unbindService throw.
            getContext().unbindService(conn);
            getContext().stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //关闭所有播放链接
        CoreManager.getInstance().release();
        //关闭下载线程
        DownCenterManager.getInstance().stopRefreshListDataThread();
        // Unregistering before super.onDestroy stops EventBus from delivering StartOkEvent to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The drawer header's account entry shares this handler, because initDrawer registers this
        // activity as its click listener.
        switch (view.getId()) {
            case R.id.main_search_floatBtn:
                goSearchNow(view);
                break;
            case R.id.main_left_header_mine:
                startActivity(new Intent(getContext(), AccountActivity.class));
                break;
        }
    }

    public void goSearchNow(View view) {
        Intent i = new Intent(this, SearchInputActivity.class);
        // On API 21 and above a shared-element transition named "search_back_first" animates the
        // tapped view into the search screen, and that screen must use the same transition name.
        if (Build.VERSION.SDK_INT >= 21) {
            view.setTransitionName("search_back_first");
            startActivity(i, ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "search_back_first").toBundle());
        } else {
            try {
                // Below API 21, the view's position is passed as ShareElementInfo for the search
                // screen to animate itself, and the system animation is disabled. If the view is
                // not an ImageView the cast throws and search opens without the effect.
                ShareElementInfo shareElementInfo = new ShareElementInfo();
                shareElementInfo.convertOriginalInfo((ImageView) view);
                i.putExtra("share_element_info", shareElementInfo);
                startActivity(i);
                overridePendingTransition(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
                startActivity(i);
            }
        }
    }

    public void initDrawer() {
        drawerLayout = findView(R.id.main_drawerlayout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Puts the app's version name in the drawer header text.
        String versionName = "当前版本：" + Helper.getVersionName(getContext());
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.main_left_header_text)).setText(versionName);
        navigationView.getHeaderView(0).findViewById(R.id.main_left_header_mine).setOnClickListener(this);
        navigationView.setItemIconTintList(null);//取消侧滑菜单本身图标灰色
        navigationView.setOnClickListener(this);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The action is only recorded here and runs in onDrawerClosed, so new screens open
                // after the close animation ends.
                needDoId = item.getItemId();
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });
        final CoordinatorLayout main = findView(R.id.main_Relay);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // 抽屉在拖动过程中不断被调用
                // 主布局跟随侧滑菜单的右边缘平移
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    Display display = wm.getDefaultDisplay();
                    int width = display.getWidth();
                    int right = navigationView.getRight();
                    main.layout(right, 0, width + right, display.getHeight());
                }
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Runs the recorded menu action once and then resets needDoId, so closing the
                // drawer without a selection does nothing.
                if (needDoId != -1) {
                    switch (needDoId) {
                        case R.id.left_host:
                            startActivity(new Intent(getContext(), HostActivity.class));
                            break;
                        case R.id.left_clear:
                            // The size is read before clearing so the toast reports how much was
                            // removed; no toast appears if clearAllCache returns false.
                            String cacheSize = CleanMessageUtil.getTotalCacheSize(getContext());
                            if (CleanMessageUtil.clearAllCache(getContext())) {
                                ToastMgr.toastShortCenter(getContext(), cacheSize + "的垃圾已全部清除");
                            }
                            break;
                        case R.id.left_download:
                            startActivity(new Intent(getContext(), FileListActivity.class));
                            break;
                        case R.id.left_downloading:
                            startActivity(new Intent(getContext(), DownloadCenterActivity.class));
                            break;
                        case R.id.left_help_web:
                            WebLauncher.openPage(getContext(), getString(R.string.help_url), null);
                            break;
                        case R.id.left_update:
                            // A manual check from the menu reports both outcomes through this
                            // callback; if the service is not yet bound, the item does nothing.
                            if (binder != null) {
                                binder.getMyService().updateApp(new Helper.updateListener() {
                                    @Override
                                    public void onSuccess(boolean hasNewVersion, int newVersionCode) {
                                        ToastMgr.toastShortCenter(getContext(), hasNewVersion ? "发现新版本" + newVersionCode : "恭喜！你已是最新版本");
                                    }

                                    @Override
                                    public void onFailure(String err) {
                                        DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), err);
                                    }
                                });
                            }
                            break;
                        case R.id.left_more:
                            startActivity(new Intent(getContext(), MoreSettingActivity.class));
                            break;
                        case R.id.left_help:
                            ShareUtil.joinQQGroup(getContext());
                            break;
                    }
                    needDoId = -1;
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                //状态发生变化
            }
        });
    }

    /**
     * With the browser flag set, the APK URL is opened as a web page. Otherwise MainUtil downloads
     * it, and the saved path is installed once the user confirms.
     */
    private void downloadAndInstall(boolean browser, String apkUrl) {
        ToastMgr.toastShortBottomCenter(getContext(), "正在更新程序...");
        if (browser) {
            WebLauncher.openPage(getContext(), apkUrl, null);
        } else {
            MainUtil.DownLoadApk(getContext(), apkUrl, new MainUtil.OkListener() {
                @Override
                public void onClickOk(String path) {
                    updateApkPath = path;
                    install();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code used by install() for the settings screen. The stored APK path
        // is retried whatever the resultCode, and install() checks the permission again and shows
        // the prompt if it is still missing.
        if (requestCode == 1000) {//开启安装权限后再找到旧安装包，直接安装
            if (updateApkPath != null) {
                install();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void install() {
        // From Android O, installing an APK needs the per-app "install unknown apps" permission;
        // without it the user is sent to that settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getContext().getPackageManager().canRequestPackageInstalls()) {
            new TipDialog(getContext()).setTitle("温馨提示").setMessage("尊敬的用户你好，必须开启安装软件的权限，才能完成新版本的成功安装").setPositiveButton("好的", new TipDialog.OnButtonClickListener() {
                @Override
                public void onClick(TipDialog dialog) {
                    dialog.dismiss();
                    Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    intent.putExtra("NewAppPath", updateApkPath);
                    startActivityForResult(intent, 1000);
                }
            }).show();
            return;
        }
        try {
            InstallUtils.installAPK(this, updateApkPath, new InstallUtils.InstallCallBack() {
                @Override
                public void onSuccess() {
                    ToastMgr.toastShortBottomCenter(getContext(), "正在安装程序");
                }

                @Override
                public void onFail(Exception error) {
                    ToastMgr.toastShortCenter(getContext(), "安装失败:" + error.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A forced notice opens its page immediately, type 1 shows a dialog, and any other type is
     * posted as a sticky HomeMsgEvent.
     */
    private void showNotice(final String rule, final boolean forceOpen, final int noticeType, final String desc) {
        if (forceOpen) {//强制打开
            WebLauncher.openPage(getContext(), rule, null);
        } else {
            if (noticeType == 1) {
                new TipDialog(getContext()).setTitle("温馨提示").setMessage(desc).setPositiveButton("查看", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog tipDialog) {
                        WebLauncher.openPage(getContext(), rule, null);
                        tipDialog.dismiss();
                    }
                }).setNegativeButton("忽略", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                HomeMsgEvent event = new HomeMsgEvent();
                event.setTitle("温馨提示");
                event.setAuthor("小棉袄");
                event.setDesc(desc);
                event.setRule(rule);
                // -1 is the import count given to every notice event built here.
                event.setImportCount(-1);
                // postSticky keeps the event so a subscriber that registers later still receives
                // it.
                EventBus.getDefault().postSticky(event);
            }
        }
    }

    @Override
    public void hasUpdate(final JSONObject jsonObject) {
        // Counts how often this update was deferred. At 0 the dialog offers "下次更新", which raises
        // the count to 1. From then on, the non-cancelable dialog shows only "立即更新", which resets
        // the count to 0.
        final int ignoreCount = (Integer) PreferenceMgr.get(getContext(), "updateIgnoredTime", 0);
        TipDialog dialog = new TipDialog(getContext());
        // Not cancelable, so the dialog can only be closed through one of its buttons.
        dialog.setCancelable(false);
        dialog.setTitle("检测到新版本").setMessage("更新内容：" + "\n" + jsonObject.getString("NewUpdateDesc"));
        if (ignoreCount >= 1) {
            dialog.setPositiveButton("立即更新", new TipDialog.OnButtonClickListener() {
                @Override
                public void onClick(TipDialog tipDialog) {
                    tipDialog.dismiss();
                    PreferenceMgr.put(getContext(), "updateIgnoredTime", 0);
                    downloadAndInstall(jsonObject.getBoolean("UpdateUseBrowser"), jsonObject.getString("NewAppWeb"));
                }
            }).show();
        } else {
            dialog.setPositiveButton("下次更新", new TipDialog.OnButtonClickListener() {
                @Override
                public void onClick(TipDialog tipDialog) {
                    PreferenceMgr.put(getContext(), "updateIgnoredTime", ignoreCount + 1);
                    tipDialog.dismiss();
                }
            }).setNegativeButton("立即更新", new TipDialog.OnButtonClickListener() {
                @Override
                public void onClick(TipDialog dialog) {
                    PreferenceMgr.put(getContext(), "updateIgnoredTime", 0);
                    dialog.dismiss();
                    downloadAndInstall(jsonObject.getBoolean("UpdateUseBrowser"), jsonObject.getString("NewAppWeb"));
                }
            }).show();
        }
    }

    @Override
    public void hasNotice(int noticeVersion, JSONObject jsonObject) {
        try {
            // Stores the notice version under "push" before the notice is parsed and shown, so a
            // notice with missing fields still records its version.
            PreferenceMgr.put(getContext(), "push", "noticeVersion", noticeVersion);
            showNotice(jsonObject.getString("noticeUrl"), jsonObject.getBoolean("noticeForce"), jsonObject.getInteger("noticeType"), jsonObject.getString("noticeTitle"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showLoading() {

    }

    /**
     * Returns the activity itself as the context UserPresenter uses for its work.
     */
    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showData(String s) {

    }

}
