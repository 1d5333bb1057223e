/*
 * Hosts the app's home screen: a swipeable set of six listing pages with matching tabs, a
 * slide-out side menu, a search button, and start-up housekeeping. On creation it attaches a
 * presenter and builds the pager, tabs and drawer. It then reseeds the local video-source table
 * when the stored data version is old, and asks a remote endpoint for the newest app version.
 * Side-menu picks are stored in needDo and acted on only once the drawer has finished closing.
 * Each resume inspects the clipboard for shared movie or source text. App updates either open a
 * browser or download and install an APK, pausing for the install-permission screen when needed
 * and resuming in onActivityResult.
 */
package com.cynotro.movienow.Home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import lib.net.http.HttpUtil;
import lib.net.http.JsonResponseHandler;
import lib.net.http.RequestParams;
import app.widget.dialog.tip.TipDialog;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.jalrevio.movienow.R;
import com.jalrevio.browser.activity.BookmarkActivity;
import com.jalrevio.movienow.App;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchHistory;
import com.cynotro.movienow.DaoHang.DaoHangHot;
import com.cynotro.movienow.DaoHang.DaoHangMovie;
import com.cynotro.movienow.DaoHang.TvLiveActivity;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.greendao.SearchHistoryDao;
import com.jalrevio.movienow.presenter.UserPresenter;
import com.jalrevio.movienow.ui.daoHang.adapter.FragmentAdapter;
import com.jalrevio.movienow.ui.event.StartOkEvent;
import com.jalrevio.movienow.ui.home.MainUtil;
import com.jalrevio.movienow.ui.home.MainView;
import com.jalrevio.movienow.ui.home.SearchInputActivity;
import com.jalrevio.movienow.ui.setting.config.PreferenceWriter;
import com.cynotro.movienow.Search.ChapterActivity;
import com.cynotro.movienow.Search.SearchHistoryActivity;
import com.jalrevio.browser.activity.WebActivity;
import com.jalrevio.movienow.ui.setting.DownloadCenterActivity;
import com.jalrevio.movienow.ui.setting.FileBrowserActivity;
import com.cynotro.movienow.Setting.SearchSettingActivity;
import com.jalrevio.movienow.util.CleanMessageUtil;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.FileUtils;
import com.cynotro.movienow.Util.Helper;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.ShareUtil;
import com.jalrevio.movienow.util.StorageUtils;
import com.jalrevio.movienow.util.ToastMgr;
import com.jalrevio.movienow.util.UpdateDialog;
import com.jalrevio.movienow.view.DownloadDialog;
import com.cynotro.movienow.develop.Home.DevAddActivity;
import com.idisfkj.sharelibrary.ShareElementInfo;
import com.maning.updatelibrary.InstallUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the menu and search buttons, and as the presenter's
 * MainView; most MainView callbacks are left empty.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MainView {

    private ViewPager viewPager;//顶部内容主页面
    private TabLayout tabLayout;//tab选项页
    private FloatingActionButton actionButton;
    private DrawerLayout drawerLayout;
    private UserPresenter presenter;
    /**
     * Deferred side-menu action keyword; the empty string means nothing is pending. It is set in
     * the navigation listener, consumed and reset in onDrawerClosed.
     */
    private String needDo = "";

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setTheme(R.style.NoActionMainTheme);
        setContentView(R.layout.activity_main_top);
    }

    @Override
    protected void initView() {
        // The presenter is attached first so processLogic can check isViewAttached before asking
        // it for data; onDestroy detaches it.
        presenter = new UserPresenter();
        presenter.attachView(this);
        viewPager = findView(R.id.result_main_viewpager);
        tabLayout = findView(R.id.result_main_tab);
        // The adapter must be installed before initTab, because the tabs that initTab labels are
        // created from the adapter's pages.
        initViewPagerAdapter();
        initTab();
        // Screen width is read once here and captured by the touch listener, so a later rotation
        // does not update the halfway split.
        final DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        final int width = outMetrics.widthPixels;
        // The search bar acts as two touch zones on ACTION_DOWN: the right half opens search and
        // the left half toggles the drawer. For example, with a 1080-pixel screen, a touch at x =
        // 600 is past 540 and opens search, while x = 200 toggles the drawer.
        findView(R.id.main_toolbar_search).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    if (event.getX() > width / 2) {
                        goSearchNow(v);
                    } else {
                        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                            drawerLayout.openDrawer(Gravity.START);
                        } else {
                            drawerLayout.closeDrawer(Gravity.START);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the view still receives later
                // events of the same gesture.
                return false;
            }
        });
        actionButton = findView(R.id.main_search_floatBtn);
        actionButton.setOnClickListener(this);
        initDrawer();
        // Runs after the drawer is set up, as the last step of view setup.
        MainUtil.GetPermission(getContext());
    }

    /**
     * ViewPager Adapter 设置
     */
    public void initViewPagerAdapter() {
        // Linking the tab bar to the pager makes it generate one tab per adapter page, which is
        // what initTab relies on.
        tabLayout.setupWithViewPager(viewPager);
        // Page order fixes tab order: one DaoHangHot page followed by five DaoHangMovie pages with
        // indexes 0 to 4, giving six pages in total.
        Fragment[] fragments = {
                new DaoHangHot(),
                new DaoHangMovie().setIndex(0),
                new DaoHangMovie().setIndex(1),
                new DaoHangMovie().setIndex(2),
                new DaoHangMovie().setIndex(3),
                new DaoHangMovie().setIndex(4),
        };
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }


    /**
     * 创建 Tab
     */
    public void initTab() {
        // Labels tabs 0 to 5 by position, so the six titles must stay in step with the six
        // fragments above. A missing tab makes getTabAt return null; the resulting exception is
        // caught and reported instead of crashing.
        try {
            tabLayout.getTabAt(0).setText("热映");
            tabLayout.getTabAt(1).setText("电影");
            tabLayout.getTabAt(2).setText("电视剧");
            tabLayout.getTabAt(3).setText("动漫");
            tabLayout.getTabAt(4).setText("综艺");
            tabLayout.getTabAt(5).setText("电影2");
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.showErrorMsg(getCurrentFocus(),getContext(),e.toString());
        }
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Data is requested only while the view is attached. The local data upgrade then runs
        // before the remote version check.
        if (presenter.isViewAttached()) presenter.getData();
        updateApp();
        try {
            // A null listener makes this a silent check: no result toasts appear, though the
            // update dialog still shows when a newer version exists.
            updateVersion(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showErr(String msg) {
        // Errors are routed to the shared debug display rather than a toast.
        DebugUtil.showErrorMsg(getCurrentFocus(),getContext(),msg);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void showData(String msg) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartOk(StartOkEvent event) {
        // The floating search button stays hidden until the start-up event arrives. The menu
        // button's click handler is also wired only at this point.
        findView(R.id.main_search_floatBtn).setVisibility(View.VISIBLE);
        ImageView menuIV = findView(R.id.main_menu_btn);
        menuIV.setOnClickListener(this);
        // Shows a two-step guide under the label "main": the first page circles the search button
        // and the second circles the menu button.
        NewbieGuide.with(MainActivity.this).setLabel("main")
                .addGuidePage(GuidePage.newInstance().addHighLight(actionButton, HighLight.Shape.CIRCLE).setLayoutRes(R.layout.view_guide_simple))
                .addGuidePage(GuidePage.newInstance().addHighLight(menuIV, HighLight.Shape.CIRCLE).setLayoutRes(R.layout.view_guide_main_menu))
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-reads the clipboard. Shared text uses a fixed prefix and fields separated
        // by the full-width yen sign: field 1 is the kind, and later fields carry the payload.
        String clipText = Helper.getTextFromClipBoard(this.getContext());
        if (clipText.startsWith("方圆影视")) {
            final String[] strings = clipText.split("￥");
            try {
                // For a movie share, fields 2, 3 and 4 are the movie title, the source title and
                // the chapter URL. Any out-of-range index, for example text holding only the
                // prefix, is swallowed by the catch below.
                if (strings[1].equals("movie") && strings.length > 4) {
                    Snackbar.make(viewPager, "剪贴板检测到影视信息", Snackbar.LENGTH_LONG).setAction("查看", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The clipboard fields are packed into a SearchHistory only as a
                            // carrier for goChapter.
                            SearchHistory item = new SearchHistory();
                            item.setMovieTitle(strings[2]);
                            item.setMovieInfoTitle(strings[3]);
                            item.setChapterUrl(strings[4]);
                            goChapter(item);
                        }
                    }).show();
                } else if (strings[1].equals("source")) {
                    Snackbar.make(viewPager, "剪贴板检测到视频源信息", Snackbar.LENGTH_LONG).setAction("导入", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveMovieInfoFromClipboard(strings[2]);
                        }
                    }).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The clipboard is emptied before the import screen opens, so the next onResume does not offer
     * the same import again.
     */
    public void saveMovieInfoFromClipboard(String str) {
        Intent intent = new Intent();
        intent.setClass(this.getContext(), DevAddActivity.class);
        intent.putExtra("movieInfo", str);
        Helper.copyToClipboard(getContext(), "");
        startActivity(intent);
    }

    /**
     * Opens the chapter screen for a shared movie. It resolves the named video source from the
     * local database; if no source matches, it only shows a toast and leaves the clipboard
     * untouched.
     */
    public void goChapter(SearchHistory item) {
        Intent intent = new Intent();
        intent.setClass(this.getContext(), ChapterActivity.class);
        // Looks up a MovieInfo whose title equals the shared source title and takes at most one
        // row; the result is null when nothing matches.
        MovieInfo info = EntityManager.getInstance().getMovieInfoDao().queryBuilder().where(MovieInfoDao.Properties.Title.eq(item.getMovieInfoTitle())).limit(1).build().unique();
        if (info == null) {
            ToastMgr.toastShortBottomCenter(getContext(), "查看失败！没有相应的视频源");
        } else {
            // Copies each source field into a MovieInfoUse, which is passed as the intent extra in
            // place of the database entity.
            MovieInfoUse movieInfo = new MovieInfoUse();
            movieInfo.setBaseUrl(info.getBaseUrl());
            movieInfo.setTitle(info.getTitle());
            movieInfo.setSearchFind(info.getSearchFind());
            movieInfo.setChapterFind(info.getChapterFind());
            movieInfo.setMovieFind(info.getMovieFind());
            movieInfo.setSearchUrl(info.getSearchUrl());
            movieInfo.setForFearch(info.getForFearch());

            intent.putExtra("MovieInfo", movieInfo);
            intent.putExtra("ChapterUrl", item.getChapterUrl());
            intent.putExtra("MovieTitle", item.getMovieTitle());
            // The clipboard is cleared only when a match is found, which stops the snackbar from
            // reappearing on return.
            Helper.copyToClipboard(getContext(), "");
            startActivity(intent);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with unregistration in onStop, so StartOkEvent reaches this
        // screen only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter's reference to this view.
        presenter.detachView();
    }

    /**
     * 更新数据,根据需要执行 删除,清空等初始化数据功能
     */
    public void updateApp() {
        // Ensures the search-history table exists before any history is read. The second argument
        // tells greenDAO to skip creation when the table is already present.
        SearchHistoryDao.createTable(EntityManager.getInstance().getSearchHistoryDao().getDatabase(), true);// 搜索历史创建表

        // The stored data version gates a one-time reseed of the video-source table. Any value
        // below 8, including the default 0 on a fresh install, triggers it.
        int version = (int) PreferenceMgr.get(getContext(), "update_version", 0);
        if (version < 8) {
            final UpdateDialog updateDialog = new UpdateDialog(getContext());
            updateDialog.init().setText("正在更新数据，请稍候").show();
            MovieInfoDao movieInfoDao = EntityManager.getInstance().getMovieInfoDao();
            try {// 删除原有数据,并准备更新
                // All existing sources are wiped before the asset file is parsed, so a parse
                // failure further down leaves the table empty until the next launch retries.
                movieInfoDao.deleteAll();
                try {// 写入新的信息
                    // The asset is a JSON array of objects carrying Title, BaseUrl, SearchUrl,
                    // SearchFind, ChapterFind, MovieFind and forFearch keys.
                    String content = FileUtils.getAssetsString("super_search.txt", getContext());
                    JSONArray jsonArray = new JSONArray(content);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A malformed entry is reported and skipped, so one bad object does not
                        // stop the remaining entries from loading.
                        try {
                            JSONObject item = jsonArray.getJSONObject(i);
                            MovieInfo info = new MovieInfo();
                            info.setTitle(item.getString("Title"));
                            info.setBaseUrl(item.getString("BaseUrl"));
                            info.setSearchUrl(item.getString("SearchUrl"));
                            info.setSearchFind(item.getString("SearchFind"));
                            info.setChapterFind(item.getString("ChapterFind"));
                            info.setMovieFind(item.getString("MovieFind"));
                            info.setForFearch(item.getBoolean("forFearch"));
                            movieInfoDao.insert(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DebugUtil.showErrorMsg(getCurrentFocus(),getContext(),e.toString());
                        }
                    }
                    dismissDialog(updateDialog);
                    // Version 8 is recorded only after the loop finishes, so an unparseable file
                    // or any other error leaves the old version in place and the reseed runs again
                    // next time.
                    PreferenceMgr.put(getContext(), "update_version", 8);
                    ToastMgr.toastShortCenter(getContext(), "数据更新成功！");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DebugUtil.showErrorMsg(getCurrentFocus(),getContext(),e.toString());
                    dismissDialog(updateDialog);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugUtil.showErrorMsg(getCurrentFocus(),getContext(),e.toString());
                dismissDialog(updateDialog);
            }

        }
    }

    /**
     * 关闭窗口
     */
    public void dismissDialog(UpdateDialog updateDialog) {
        // Null-safe, and exceptions thrown by dismiss are swallowed, so every error path in
        // updateApp can call it unconditionally.
        if (updateDialog != null) {
            try {
                updateDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 控件点击
     */
    @Override
    public void onClick(View v) {
        // Handles the top menu button and the floating search button; any other id falls through
        // untouched.
        switch (v.getId()) {
            case R.id.main_menu_btn:
                // Toggles the left drawer using the same logic as the left half of the search bar.
                if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.openDrawer(Gravity.START);
                } else {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                break;
            case R.id.main_search_floatBtn:
                goSearchNow(v);
                break;
        }
    }

    /**
     * Opens the search input screen with a shared-element animation from the tapped view.
     */
    public void goSearchNow(View v) {
        Intent intent = new Intent(this,SearchInputActivity.class);
        // From Lollipop on, the platform scene transition is used, and the transition name must
        // match the one on the target screen's view. Older devices pass a ShareElementInfo extra
        // and turn off the default animation; that path casts v to ImageView, so callers must pass
        // one.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            v.setTransitionName("search_back_first");
            ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this,v,
                    /*这个name,就是第二个界面需要显示共享动画的view*/
                    "search_back_first");
            startActivity(intent,transitionActivityOptions.toBundle());
        }else{
            ShareElementInfo info = new ShareElementInfo();
            info.convertOriginalInfo((ImageView) v);
            intent.putExtra("share_element_info",info);
            startActivity(intent);
            overridePendingTransition(0,0);
        }
    }

    public void initDrawer() {
        drawerLayout = findView(R.id.main_drawerlayout);
        NavigationView leftMenu = findViewById(R.id.nav_view);
        // A null tint list keeps the menu icons in their own colours.
        leftMenu.setItemIconTintList(null);
        leftMenu.setOnClickListener(this);
        // Selecting an item only records a keyword and closes the drawer; the real work waits for
        // onDrawerClosed, so new screens and dialogs are not started while the drawer is still
        // animating.
        leftMenu.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.left_clear:
                        needDo = "clear";
                        break;
                    case R.id.left_his:
                        needDo = "his";
                        break;
                    case R.id.left_update:
                        needDo = "update";
                        break;
                    case R.id.left_download:
                        needDo = "download";
                        break;
                    case R.id.left_download_location:
                        needDo = "location";
                        break;
                    case R.id.left_web://内置的一个网页浏览器
                        needDo = "web";
                        break;
                    case R.id.left_help:
                        needDo = "help";
                        break;
                    case R.id.left_fysys:
                        needDo = "fysys";
                        break;
                    case R.id.left_tv:
                        needDo = "tv";
                        break;
                    case R.id.left_search_setting://搜索引擎设置
                        needDo = "search_setting";
                        break;
                    case R.id.left_roles_setting:
                        needDo = "roles_setting";
                        break;
                }
                drawerLayout.closeDrawer(Gravity.START);
                // Returning true marks the item as handled.
                return true;
            }
        });
        final CoordinatorLayout relayout = findView(R.id.main_Relay);
        // While sliding, the main content is laid out shifted right by the menu's current right
        // edge, keeping its full screen width. For example, with the menu's right edge at 300 on a
        // 1080-by-1920 display, the content is laid out from 300 to 1380.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display display = (manager).getDefaultDisplay();
                relayout.layout(leftMenu.getRight(), 0, display.getWidth() + leftMenu.getRight(), display.getHeight());
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Runs the action picked before closing, then clears needDo, so closing the drawer
                // without a selection does nothing.
                if (!needDo.equals("")) {
                    switch (needDo) {
                        case "clear":
                            // The size is read before clearing so the toast can report how much
                            // was removed; the toast appears only when clearing reports success.
                            String cacheSize = CleanMessageUtil.getTotalCacheSize(getContext());
                            boolean state = CleanMessageUtil.clearAllCache(getContext());
                            if (state) ToastMgr.toastShortCenter(getContext(), cacheSize + "的垃圾已全部清除");
                            break;
                        case "help":
                            ShareUtil.joinQQGroup(getContext());
                            break;
                        case "his":
                            startActivity(new Intent(getContext(), SearchHistoryActivity.class));
                            break;
                        case "update":
                            // Unlike the start-up check, this passes a listener, so the user sees
                            // a toast whether a new version exists or not, and an error on
                            // failure.
                            updateVersion(new Helper.UpdateListener() {
                                @Override
                                public void onSuccess(boolean needUpdate, int version) {
                                    if (needUpdate) {
                                        ToastMgr.toastShortCenter(getContext(), "发现新版本" + version);
                                    } else {
                                        ToastMgr.toastShortCenter(getContext(), "恭喜！你已是最新版本");
                                    }
                                }

                                @Override
                                public void onFailure(String err) {
                                    DebugUtil.showErrorMsg(getCurrentFocus(),getContext(),err);
                                }
                            });
                            break;
                        case "download":
                            startActivity(new Intent(getContext(), DownloadCenterActivity.class));
                            break;
                        case "web":
                            startActivity(new Intent(getContext(), BookmarkActivity.class));
                            break;
                        case "tv":
                            startActivity(new Intent(getContext(), TvLiveActivity.class));
                            break;
                        case "search_setting":
                            setSearchSetting();
                            break;
                        case "location":
                            openFileBrowser();
                            break;
                        case "fysys":
                            Intent intent = new Intent();
                            intent.setClass(getContext(), WebActivity.class);
                            // Opens the in-app browser on the address held in a string resource.
                            intent.putExtra("url", getString(R.string.fysys_address));
                            startActivity(intent);
                            break;
                        case "roles_setting":
                            Intent intent2 = new Intent();
                            intent2.setClass(getContext(), SearchSettingActivity.class);
                            startActivity(intent2);
                            break;
                    }
                    // Reset only after the action has been dispatched, so one pick runs exactly
                    // once.
                    needDo = "";
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }


    /**
     * Fetches the latest version record with a GET carrying two application headers, and compares
     * its "version" field to the installed version code. The optional listener is told the
     * outcome, and a newer version also brings up an update dialog.
     */
    private void updateVersion(final @Nullable Helper.UpdateListener listener) {
        RequestParams params = new RequestParams();
        params.addHeader("X-Bmob-Application-Id", "YOUR_BMOB_APPLICATION_ID");
        params.addHeader("X-Bmob-REST-API-Key", "YOUR_BMOB_REST_API_KEY");
        HttpUtil.get("https://api.bmob.cn/1/classes/movienow/CYoPaaam", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, String source) {
                // The superclass handler runs first; the listener then receives the raw failure
                // text.
                super.onFailure(statusCode, source);
                if (listener != null) {
                    listener.onFailure(source);
                }
            }

            @Override
            protected void onSuccess(final com.alibaba.fastjson.JSONObject versionInfo) {
                int nowVersion = Helper.getVersionCode(MainActivity.this.getContext());
                final int lastVersion = versionInfo.getIntValue("version");
                // Only a strictly higher remote version counts as an update; equal or lower
                // versions report needUpdate as false.
                if (lastVersion > nowVersion) {
                    if (listener != null) {
                        listener.onSuccess(true, lastVersion);
                    }
                    // Each detection of a newer version flips the stored flag. A read value of
                    // false offers both a defer and an update button; true offers only update.
                    // With the dialog non-cancelable, the user can defer at most once in a row.
                    boolean hasUpdateTime = (boolean) PreferenceMgr.get(MainActivity.this.getContext(), "has_update_time", false);
                    PreferenceMgr.put(MainActivity.this.getContext(), "has_update_time", !hasUpdateTime);
                    TipDialog tipDialog = new TipDialog(MainActivity.this.getContext());
                    tipDialog.setCancelable(false);
                    tipDialog.setTitle("检测到新版本").setMessage("更新内容：\n" + versionInfo.getString("NewUpdateDesc"));
                    if (hasUpdateTime) {
                        tipDialog.setLeftButton("立即更新", new TipDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(TipDialog updateDialog) {
                                updateDialog.dismiss();
                                // The version record decides whether the new APK opens in a
                                // browser or downloads in-app, and supplies its address.
                                downloadAndInstall(versionInfo.getBooleanValue("UpdateUseBrowser"), versionInfo.getString("NewAppWeb"));
                            }
                        }).show();
                    } else {
                        tipDialog.setLeftButton("下次更新", new TipDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(TipDialog updateDialog) {
                                updateDialog.dismiss();
                            }
                        }).setRightButton("立即更新", new TipDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(TipDialog updateDialog) {
                                updateDialog.dismiss();
                                downloadAndInstall(versionInfo.getBooleanValue("UpdateUseBrowser"), versionInfo.getString("NewAppWeb"));
                            }
                        }).show();
                    }

                } else {
                    if (listener != null) {
                        listener.onSuccess(false, lastVersion);
                    }
                }
                // The superclass handler runs after the dialog logic.
                super.onSuccess(versionInfo);
            }
        });
    }

    /**
     * Browser mode hands the URL off and returns. Otherwise the APK downloads with a progress
     * dialog and is installed when complete, if install permission is already granted.
     */
    private void downloadAndInstall(boolean useBrowser, String appUrl) {
        ToastMgr.toastShortBottomCenter(getContext(), "正在更新程序...");
        if (useBrowser) {
            InstallUtils.openBrowser(getContext(), appUrl);
        } else {
            final DownloadDialog dialog = new DownloadDialog(getContext());
            dialog.show();
            InstallUtils.with(getContext())
                    .setApkUrl(appUrl)
                    .setCallBack(new InstallUtils.DownloadCallBack() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(String path) {
                            dialog.dismiss();
                            // The path is kept in a field so onActivityResult can finish the
                            // install after the user returns from the permission screen.
                            updateApkPath = path;
                            // When permission is missing, getInstallPermission shows its dialog
                            // instead, and the install resumes through onActivityResult.
                            if (getInstallPermission(path)) {
                                InstallUtils.installAPK(getContext(), path, new InstallUtils.InstallCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        ToastMgr.toastShortBottomCenter(getContext(), "正在安装程序");
                                    }

                                    @Override
                                    public void onFail(Exception e) {
                                        ToastMgr.toastShortCenter(getContext(), "安装失败:" + e.toString());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoading(long total, long current) {
                            // Percentage is computed in long before the int cast, so large byte
                            // counts do not overflow. For example, 500,000 of 2,000,000 bytes
                            // gives 25.
                            dialog.setProgress((int) (current * 100 / total));
                        }

                        @Override
                        public void onFail(Exception e) {
                            dialog.dismiss();
                            ToastMgr.toastShortCenter(getContext(), "下载失败:" + e.toString());
                        }

                        @Override
                        public void cancle() {
                        }
                    }).startDownload();
        }
    }

    /**
     * Null until a download completes; onActivityResult checks it before trying to install.
     */
    private String updateApkPath;

    /**
     * 获取安装权限
     */
    private boolean getInstallPermission(final String path) {
        // Returns true below Android O, or when the app may already install packages. Otherwise it
        // shows a non-cancelable prompt that opens the unknown-sources settings for this package
        // with request code 1000, and returns false.
        boolean permission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = getContext().getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle("温馨提示");
                builder.setCancelable(false);
                builder.setMessage("尊敬的Android O用户你好，必须开启安装软件的权限，才能完成新版本的成功安装");
                builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Uri packageUri = Uri.parse("package:" + getContext().getPackageName());
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                        intent.putExtra("NewAppPath", path);
                        startActivityForResult(intent, 1000);
                    }
                });
                builder.create().show();
                permission = false;
            }
        }
        return permission;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 is the return from the install-permission settings. Permission is checked
        // again, so if it is still off the prompt simply repeats.
        if (requestCode == 1000 && updateApkPath != null) {
            if (getInstallPermission(updateApkPath)) {
                InstallUtils.installAPK(getContext(), updateApkPath, new InstallUtils.InstallCallBack() {
                    @Override
                    public void onSuccess() {
                        ToastMgr.toastShortBottomCenter(getContext(), "正在安装程序");
                    }

                    @Override
                    public void onFail(Exception e) {
                        ToastMgr.toastShortCenter(getContext(), "安装失败:" + e.toString());
                    }
                });
            }
        }else if (requestCode==300){//文件位置设置
            if (resultCode==301){
                String rootPath = data.getStringExtra("file");
                if (rootPath!=null&&!rootPath.equals("")){
                    // A non-empty path is both saved to preferences and applied to the live app
                    // config, so the new save location takes effect without a restart.
                    PreferenceWriter.putString(getContext(),"rootPath",rootPath);
                    App.appConfig.setRootPath(rootPath);
                    ToastMgr.toastShortCenter(getContext(),"已经修改视频保存位置为："+rootPath);
                }
            }
        }
            // The superclass receives every result, whichever branch ran.
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets the user choose which search entry the quick search uses: the positive button stores
     * "system" and the negative stores "user" under the search_setting_door preference.
     */
    public void setSearchSetting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("快捷搜索入口设置");
        builder.setMessage("方圆影视搜索引擎有默认推荐搜索引擎和用户自定义视频源两种，默认搜索大多可以在线播放和下载（默认搜索结果页面右上角也可以快速使用自定义搜索的入口），不过自定义搜索的内容可能更丰富更新，因此您可以自由选择");
        builder.setPositiveButton("默认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PreferenceMgr.put(getContext(),"search_setting_door","system");
                ToastMgr.toastShortBottomCenter(getContext(),"设置成功");
            }
        });
        builder.setNegativeButton("自定义", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PreferenceMgr.put(getContext(),"search_setting_door","user");
                ToastMgr.toastShortBottomCenter(getContext(),"设置成功");
            }
        });
        builder.create().show();
    }

    // 打开文件浏览器
    private void openFileBrowser() {
        // Volume 0 is labelled internal storage, and each further volume gets a numbered external
        // card label. For example, three volumes give internal, card 1 and card 2.
        final ArrayList<StorageUtils.Volume> volumes = StorageUtils.getVolume(getContext());
        List<String> items = new ArrayList<String>();
        items.add("内置存储");
        if (volumes.size() > 1) {
            for (int i = 1; i < volumes.size(); i++) {
                items.add("外部SD卡" + i);
            }
        }
        String[] fileItems = new String[items.size()];
        items.toArray(fileItems);
        new AlertDialog.Builder(this)
                .setTitle("选择存储区域")
                .setIcon(R.drawable.icon_opnefile_browser)
                .setSingleChoiceItems(fileItems, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent = new Intent(getContext(), FileBrowserActivity.class);
                        // The chosen index maps straight onto the volume list. Index 0 sends area
                        // false, any other sends true, along with that volume's root path.
                        if (which == 0)
                            mIntent.putExtra("area", false);    // 内部存储区域
                        else
                            mIntent.putExtra("area", true);     // 外部存储区域
                        mIntent.putExtra("rootpath", volumes.get(which).getPath());     // 传入区域根路径
                        // Started for result with request code 300, so the chosen folder comes
                        // back through onActivityResult.
                        startActivityForResult(mIntent, 300);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
    }

}
