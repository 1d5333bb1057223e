/*
 * Displays the episode list of one movie entry passed in through the Intent, and lets the user
 * play, download or open each episode in a browser. processLogic resets ChapterManager and starts
 * ChapterLoader, whose callbacks hop to the UI thread. showChapters then builds the adapter,
 * registers with EventBus and offers to resume or auto-play. playChapter snaps a position to the
 * next type-2 entry and saves it as history. It either starts the player with up to three
 * consecutive episodes or passes the page URL to MovieDetailModel, which reports back through
 * onDismiss, onPlay and onDownload. currentPosition is shared by playChapter, the sticky
 * ChapterEvent handler and onResume.
 */
package com.jalrevio.movienow.ui.chapter;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.App;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.ChapterBean;
import com.jalrevio.movienow.bean.DowningMovie;
import com.jalrevio.movienow.bean.ImpHis;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.core.event.ChapterEvent;
import com.jalrevio.movienow.core.player.PlayUrlChecker;
import com.jalrevio.movienow.core.player.PlayerLauncher;
import com.jalrevio.movienow.model.MovieDetailModel;
import com.jalrevio.movienow.ui.event.AppDownloadTaskEvent;
import com.jalrevio.movienow.ui.event.NewDownloadTaskEventChapter;
import com.jalrevio.movienow.ui.event.ShowToastMessageEvent;
import com.jalrevio.movienow.ui.his.ImportantHisManager;
import com.jalrevio.movienow.ui.searchV2.V3SearchActivity;
import com.jalrevio.movienow.ui.setting.download.DownloadConfig;
import com.jalrevio.movienow.ui.setting.entity.DownloadTask;
import com.jalrevio.movienow.ui.setting.entity.VideoInfo;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.HeavyTaskUtil;
import com.jalrevio.movienow.util.ImgUtil;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.ShareUtil;
import com.jalrevio.movienow.util.ToastMgr;
import com.jalrevio.movienow.view.ScrollSpeedGridLayoutManger;
import com.r0adkll.slidr.Slidr;

import app.widget.dialog.tip.TipDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the chapter-loading callbacks (onLoadStart, onSuccess, onError) and is passed as the
 * callback to MovieDetailModel, whose results arrive in onDismiss, onPlay and onDownload.
 */
public class ChapterActivity extends BaseActivity implements DialogInterface.OnCancelListener, ChapterCallback, ChapterLoadCallback {

    private LinearLayout imgBackground;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ChapterListAdapter adapter;
    private String movieTitle;
    private LoadingDialog loadingDialog;
    private MovieInfoUse movieInfo;
    private DownloadTask downloadTask;
    private Menu menu;
    /**
     * Set once a cover bitmap has been shown; it decides whether menu icons are the white set
     * drawn over the blurred cover or the default dark ones.
     */
    private boolean coverLoaded = false;

    /**
     * Index in the adapter list of the episode last played; -2 before any play and after destroy,
     * and any negative value means none. onResume acts only when it is above 0.
     */
    private int currentPosition = -2;
    /**
     * Cleared by the cancel action, by playChapter and by onDestroy, so the auto-play Snackbar's
     * dismissal callback starts playback only when nothing else has intervened.
     */
    private boolean autoPlay = true;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chapter);
        //侧滑返回
        Slidr.attach(this);
    }

    @Override
    protected void initView() {
        toolbar = findView(R.id.detail_toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        imgBackground = findView(R.id.movie_detail_img_bg);
        //适配状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The Intent must carry a MovieInfo extra; the separate ChapterUrl extra becomes the key
        // for chapter history and favourites.
        movieInfo = (MovieInfoUse) getIntent().getSerializableExtra("MovieInfo");
        movieInfo.setChapterUrl(getIntent().getStringExtra("ChapterUrl"));
        movieTitle = getIntent().getStringExtra("MovieTitle");

        // For example, MovieTitle "A" and info title "B" give the title "A-B".
        setTitle(movieTitle + "-" + movieInfo.getTitle());

        recyclerView = findView(R.id.movie_detail_recy);
        loadingDialog = new LoadingDialog(getContext(), false);

        FloatingActionButton searchButton = findView(R.id.main_search_floatBtn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), V3SearchActivity.class);
                intent.putExtra("wd", movieTitle);
                startActivity(intent);
            }
        });

        searchButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastMgr.toastShortBottomCenter(getContext(), "点击换源搜索");
                return true;
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Cleared and renamed before loading starts, so ChapterManager holds nothing from an
        // earlier entry.
        ChapterManager.getInstance().clear();
        ChapterManager.getInstance().setMovieName(movieTitle);
        // Results come back through onLoadStart, onSuccess or onError of this activity.
        new ChapterLoader().loadChapters(movieInfo, this);
    }

    /**
     * Sticky, so an event posted before registration is still delivered; it is removed once
     * handled, so a later screen does not take an old one for its own. A non-empty URL locates the
     * episode that was played. An empty URL advances to the next episode.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onGetChapterEvent(ChapterEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        //定位已播放的剧集，无地址时跳到下一集
        if (!TextUtils.isEmpty(event.getUrl())) {
            // The search starts at index 1 and takes the first type-2 entry whose URL contains, or
            // is contained in, the event URL. Each comparison is wrapped so that one bad entry
            // does not end the search.
            for (int i = 1; i < adapter.getChapters().size(); i++) {
                //查找播放记录所在位置
                try {
                    if (adapter.getChapters().get(i).getType() == 2 && urlMatches(adapter.getChapters().get(i).getUrl(), event.getUrl())) {
                        currentPosition = findChapterFrom(i);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If nothing matched and no position was set before, the first episode of the list is
            // taken. A position set earlier is kept when nothing matches.
            if (currentPosition < 0) {
                currentPosition = findChapterFrom(0);
            }
        } else {
            // Advancing from the last index is impossible, so the event is ignored. For example,
            // with 10 entries and currentPosition 9, nothing changes.
            if (currentPosition + 1 >= adapter.getChapters().size()) {
                return;
            }
            // -2 becomes -1 so the search below starts at index 0. Example: currentPosition 3,
            // entry 4 of type 1 and entry 5 of type 2 give 5.
            if (currentPosition < 0) {
                currentPosition = -1;
            }
            // No episode follows (only line titles remain), so the place stays.
            if (findChapterFrom(currentPosition + 1) >= adapter.getChapters().size()) {
                return;
            }
            currentPosition = findChapterFrom(currentPosition + 1);
        }

        // The new position is stored under the chapter URL, so promptResume finds it the next time
        // the list opens.
        HeavyTaskUtil.saveChapterHis(getContext(), movieInfo.getChapterUrl(), currentPosition);
    }

    /**
     * Null on either side never matches. Otherwise the shorter string must appear inside the
     * longer one, and equal lengths need equal strings. For example, "abc" and "xabcx" match.
     */
    private boolean urlMatches(String url1, String url2) {
        if (url1 == null || url2 == null) {
            return false;
        }
        if (url1.length() > url2.length()) {
            return url1.contains(url2);
        }
        return url2.contains(url1);
    }


    @Override
    public void onLoadStart() {
        //展示加载进度条
        loadingDialog.getInstance(getContext()).show();
    }

    @Override
    public void onError(final String message) {
        // Runs showError on the UI thread, whichever thread the loader calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showError(message);
            }
        });
    }

    @Override
    public void onSuccess(final List<ChapterBean> chapters) {
        //展示剧集数据
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showChapters(chapters);
            }
        });
    }

    public void showError(String message) {
        loadingDialog.getInstance(getContext()).dismiss();
        DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), message);
    }

    public void showChapters(final List<ChapterBean> chapters) {
        loadingDialog.getInstance(getContext()).dismiss();
        // A new adapter is built for each successful load. Every position-based method reads the
        // list through it, so none of them may run before this point.
        adapter = new ChapterListAdapter(getContext(), chapters);
        adapter.setListener(new ChapterListAdapter.ChapterAdapterListener() {
            @Override
            public void onUrlChanged(String url) {
                // A cover URL beginning with "*" is not loaded, and the header keeps its default
                // look.
                if (url.startsWith("*")) {
                    return;
                }
                // When the bitmap arrives it becomes the cover, a blurred copy becomes the header
                // background, and the title, back arrow and menu icons switch to white to stay
                // readable.
                Glide.with(getContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        try {
                            ImageView imageView = findView(R.id.movie_detail_img);
                            imageView.setImageBitmap(resource);
                            imgBackground.setBackground(
                                    new BitmapDrawable(ImgUtil.doBlur(
                                            resource, 25, 15
                                    ))
                            );
                            int white = getResources().getColor(R.color.white);
                            toolbar.setTitleTextColor(white);
                            Drawable backIcon = ContextCompat.getDrawable(getContext(), R.drawable.abc_ic_ab_back_material);
                            // SRC_ATOP paints the white over the arrow's own pixels only, so the
                            // shape keeps its transparency.
                            backIcon.setColorFilter(white, PorterDuff.Mode.SRC_ATOP);
                            getSupportActionBar().setHomeAsUpIndicator(backIcon);
                            //强制刷新三个点的icon
                            coverLoaded = true;
                            // A cover from Glide's memory cache arrives before the menu exists;
                            // onCreateOptionsMenu then sets the icons.
                            if (menu != null) {
                                setWhiteMenuIcons();
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                    }
                });


            }

            @Override
            public void onClick(View view, final int position) {
                playChapter(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                final String url = chapters.get(position).getUrl();
                final String title = chapters.get(position).getTitle();

                // Non-http entries go straight to ShareUtil. An http entry opens a dialog offering
                // either a download or opening the page.
                if (!url.startsWith("http")) {
                    ShareUtil.findChooserToDeal(getContext(), url);
                    return;
                }

                final TipDialog tipDialog = new TipDialog(getContext());
                tipDialog.setTitle("选择操作").setMessage("请选择您的操作：下载或者用网页打开链接").setPositiveButton("下载", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog dialog) {
                        // The part before the first "$" is used as the episode name. For example,
                        // movie "A" and title "EP1$x" give the download title "AEP1".
                        String[] chapterTitle = title.split("\\$");
                        String titleParam = title;
                        if (chapterTitle.length > 1) {
                            titleParam = chapterTitle[0];
                        }
                        String downTitle = movieTitle + titleParam;
                        EventBus.getDefault().post(new AppDownloadTaskEvent(new DowningMovie(downTitle, url)));
                        dialog.dismiss();
                    }
                }).setNegativeButton("打开", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog dialog) {
                        WebLauncher.openPage(getContext(), url, null);
                        dialog.dismiss();
                    }
                }).show();

            }
        });
        // Three columns. Items of view type 1 or 5 take all three spans, a full row, and every
        // other item takes one cell.
        GridLayoutManager gridLayoutManager = new ScrollSpeedGridLayoutManger(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 1 || adapter.getItemViewType(position) == 5 ? 3 : 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // Registered only once the list exists: a sticky ChapterEvent is delivered during register
        // and reads it. The check avoids a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            // isRegistered is checked because showChapters can run again after a later load.
            EventBus.getDefault().register(this);
        }
        // Runs last because it scrolls the list and reads the adapter, both of which exist only
        // from here on.
        promptResume();
    }

    private void promptResume() {
        // With fewer than two entries there is nothing to resume, and nothing is shown.
        if (adapter.getChapters().size() < 2) {
            return;
        }
        // The "chapter_auto" preference, true by default, chooses between a resume button (off)
        // and automatic playback after a countdown Snackbar (on).
        boolean autoPlayOption = (Boolean) PreferenceMgr.get(getContext(), "chapter_auto", true);
        // -1 means no position has been saved for this chapter URL.
        int oldPosition = HeavyTaskUtil.getChapterHisPos(getContext(), movieInfo.getChapterUrl());
        if (!autoPlayOption) {
            if (oldPosition != -1) {
                int goToPos = oldPosition;
                // Short lists scroll to the saved entry itself. Longer ones aim six entries, two
                // grid rows, further on, clamped to the last index. For example, with 30 entries,
                // 12 becomes 18 and 27 becomes 33, clamped to 29.
                if (adapter.getChapters().size() < 11) {
                    recyclerView.smoothScrollToPosition(goToPos);
                } else {
                    goToPos += 6;
                    if (goToPos >= adapter.getChapters().size()) {
                        goToPos = adapter.getChapters().size() - 1;
                    }
                    recyclerView.smoothScrollToPosition(goToPos);
                }
                final int pos = oldPosition;
                // The Snackbar shows for 5750 ms, and its action plays the saved position.
                Snackbar.make(recyclerView, "上次播放到" + adapter.getChapters().get(oldPosition).getTitle(), 5750).setAction("续播", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playChapter(pos);
                    }
                }).show();
            }
        } else {
            String promptStr;
            if (oldPosition == -1) {
                //无记录
                int startPos = 1;
                for (int i = startPos; i < adapter.getChapters().size(); i++) {
                    String title = adapter.getChapters().get(i).getTitle();
                    if (title.contains("m3u8")) {
                        startPos = i;
                        break;
                    }
                }
                oldPosition = findChapterFrom(startPos);
                if (oldPosition >= adapter.getChapters().size()) {
                    return;
                }
                promptStr = "即将自动播放" + stripSuffix(adapter.getChapters().get(oldPosition).getTitle());
            } else {
                promptStr = "即将自动续播" + stripSuffix(adapter.getChapters().get(oldPosition).getTitle());
            }

            int goToPos = oldPosition;
            if (adapter.getChapters().size() < 11) {
                recyclerView.smoothScrollToPosition(goToPos);
            } else {
                goToPos += 6;
                if (goToPos >= adapter.getChapters().size()) {
                    goToPos = adapter.getChapters().size() - 1;
                }
                recyclerView.smoothScrollToPosition(goToPos);
            }

            // Reset to true because an earlier playChapter may have cleared it. onDismissed fires
            // however the Snackbar closes, so tapping "取消" or any episode first prevents playback.
            autoPlay = true;
            final int pos = oldPosition;
            // After 3750 ms the Snackbar dismisses itself, and the chosen episode plays unless
            // autoPlay was cleared.
            Snackbar.make(recyclerView, promptStr, 3750).setAction("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoPlay = false;
                }
            }).addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    if (autoPlay) {
                        playChapter(pos);
                    }
                    super.onDismissed(snackbar, event);
                }
            }).show();
        }
    }

    /**
     * Returns the text before the first "$", or the whole title if split gives one piece. For
     * example, "EP1$x" gives "EP1". "EP1$" stays "EP1$" because split drops trailing empty
     * strings, and "$x" gives "".
     */
    private String stripSuffix(String title) {
        String[] chapterTitle = title.split("\\$");
        String titleParam = title;
        if (chapterTitle.length > 1) {
            titleParam = chapterTitle[0];
        }
        return titleParam;
    }


    @Override
    public void onDismiss() {
        // Shows the loading dialog again; onPlay and onDownload dismiss it.
        loadingDialog.getInstance(getContext()).show();
    }

    @Override
    public void onPlay(String apiRetJson) {
        // The received text is shown as an error, with a hint to long-press the entry and open it
        // in the browser.
        loadingDialog.getInstance(getContext()).dismiss();
        DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), apiRetJson + "\n可以试试长按直接用浏览器打开链接");
    }

    @Override
    public void onDownload(String downloadUrl) {
        // The resolved address is opened under the movie title through openLink.
        loadingDialog.getInstance(getContext()).dismiss();
        openLink(movieTitle, downloadUrl);
    }

    @Override
    public void onResume() {
        if (currentPosition > 0) {
            // A stored position beyond the current list is skipped, so get() cannot go out of
            // range.
            if (currentPosition + 1 > adapter.getChapters().size()) {
                super.onResume();
                return;
            }
            String lastTitle = adapter.getChapters().get(currentPosition).getTitle();
            String[] chapterTitle = lastTitle.split("\\$");
            String titleParam = lastTitle;
            if (chapterTitle.length > 1) {
                titleParam = chapterTitle[0];
            }
            Snackbar.make(recyclerView, "上次播放的是" + titleParam, Snackbar.LENGTH_LONG).setAction("下一集", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playChapter(currentPosition + 1);
                }
            }).show();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Both fields are reset before unregistering, so a Snackbar dismissed during teardown does
        // not start playback.
        currentPosition = -2;
        autoPlay = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    public void openLink(String title, String playUrl) {
        // Anything that is not http goes to ShareUtil's chooser. Otherwise the built-in player is
        // started with a single address.
        if(!playUrl.startsWith("http")){
            ShareUtil.findChooserToDeal(getContext(), playUrl);
            return;
        }
        PlayerLauncher.startPlayer(getContext(), title, playUrl, false);
    }

    public void openPlayerGroup(String title1, String title2, String title3, String url1, String url2, String url3) {
        // Starts the player with up to three titled addresses in order. playChapter passes empty
        // strings when fewer episodes follow.
        PlayerLauncher.startPlayerList(getContext(), title1, title2, title3, url1, url2, url3, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chapter, menu);
        // Kept so the cover callback can recolour the icons later. If the cover arrived first, the
        // white icons are applied at once.
        this.menu = menu;
        if (coverLoaded) {
            setWhiteMenuIcons();
        }
        return true;
    }

    /**
     * Relies on menu_chapter order: item 0 is the favourite item, whose star shows only when this
     * entry is already saved, and item 1 gets the download icon.
     */
    private void setWhiteMenuIcons() {
        menu.getItem(0).setIcon(isFavorite() ? R.drawable.ic_action_star_white_solid : R.drawable.ic_action_notice_white);
        menu.getItem(1).setIcon(R.drawable.ic_action_download_white);
    }

    private boolean isFavorite() {
        // An entry counts as a favourite only when both its chapter URL and movie title match. A
        // null or empty history gives false.
        List<ImpHis> impHis = ImportantHisManager.getInstance().getHistory(getContext());

        if (impHis == null || impHis.size() < 1) {
            return false;
        }

        for (int i = 0; i < impHis.size(); i++) {
            if (impHis.get(i).getCUrl().equals(movieInfo.getChapterUrl()) && impHis.get(i).getMTitle().equals(movieTitle)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // home closes the screen. The share item opens ChapterListActivity, with a scene
            // transition from API 21 on. super is called for every item.
            case android.R.id.home:
                finish();
                break;
            case R.id.chapter_menu_imp:
                toggleFavorite(item);
                break;
            case R.id.chapter_menu_share:
                if (Build.VERSION.SDK_INT >= 21) {
                    startActivity(new Intent(this, ChapterListActivity.class), ActivityOptions.makeSceneTransitionAnimation(ChapterActivity.this).toBundle());
                } else {
                    startActivity(new Intent(getContext(), ChapterListActivity.class));
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleFavorite(MenuItem item) {
        // Only adds an entry and never removes one. addHistory returning 1 means it was stored;
        // any other value is reported as a duplicate.
        ImpHis impHis = new ImpHis();
        impHis.setMITitle(movieInfo.getTitle());
        impHis.setMTitle(movieTitle);
        impHis.setCUrl(movieInfo.getChapterUrl());
        if (ImportantHisManager.getInstance().addHistory(getContext(), impHis) == 1) {
            // The solid star matches the current icon set: white over a cover, black otherwise.
            item.setIcon(
                    coverLoaded ? R.drawable.ic_action_star_white_solid : R.drawable.ic_action_star_solid_black_bar);
            ToastMgr.toastShortBottomCenter(getContext(), "收藏成功！");
        } else {
            ToastMgr.toastShortBottomCenter(getContext(), "收藏失败，请勿重复收藏！");
        }
    }

    private void playChapter(final int chapterIndex) {
        // Cleared first, so a pending auto-play Snackbar cannot start a second playback when it
        // dismisses.
        autoPlay = false;

        // The index moves forward to the next type-2 entry. The size sentinel means there is none,
        // and a toast is shown.
        int chapterPos = findChapterFrom(chapterIndex);
        if (chapterPos >= adapter.getChapters().size()) {
            ToastMgr.toastShortBottomCenter(getContext(), "集数错误或者没有下一集！");
            return;
        }
        currentPosition = chapterPos;
        // History is saved before the URL is checked, so even non-http entries become the resume
        // point.
        HeavyTaskUtil.saveChapterHis(getContext(), movieInfo.getChapterUrl(), currentPosition);
        String playPageUrl = adapter.getChapters().get(chapterPos).getUrl();

        if (!playPageUrl.startsWith("http")) {
            ShareUtil.findChooserToDeal(getContext(), playPageUrl);
            return;
        }
        //如果是直连模式
        if (TextUtils.isEmpty(movieInfo.getMovieFind()) || movieInfo.getMovieFind().startsWith("*") || movieInfo.getMovieFind().equals("continue")) {
            if (PlayUrlChecker.isPlayableUrl(playPageUrl)) {
                int nextChapterIndex = 0, nnChapterIndex = 0;
                // The next two episodes are found for the player queue. For example, with 8
                // entries, a type-2 entry at 7 and pos 6, next is 7 and nnChapterIndex is 8, the
                // size, so two episodes are queued.
                nextChapterIndex = findChapterFrom(chapterPos + 1);
                nnChapterIndex = findChapterFrom(nextChapterIndex + 1);
                if (nnChapterIndex < adapter.getChapters().size()) {
                    openPlayerGroup(movieTitle + adapter.getChapters().get(chapterPos).getTitle(),
                            movieTitle + adapter.getChapters().get(nextChapterIndex).getTitle(),
                            movieTitle + adapter.getChapters().get(nnChapterIndex).getTitle(),
                            adapter.getChapters().get(chapterPos).getUrl(),
                            adapter.getChapters().get(nextChapterIndex).getUrl(),
                            adapter.getChapters().get(nnChapterIndex).getUrl());
                } else if (nextChapterIndex < adapter.getChapters().size()) {
                    openPlayerGroup(movieTitle + adapter.getChapters().get(chapterPos).getTitle(),
                            movieTitle + adapter.getChapters().get(nextChapterIndex).getTitle(),
                            "",
                            adapter.getChapters().get(chapterPos).getUrl(),
                            adapter.getChapters().get(nextChapterIndex).getUrl(),
                            "");
                } else {
                    openPlayerGroup(movieTitle + adapter.getChapters().get(chapterPos).getTitle(),
                            "",
                            "",
                            adapter.getChapters().get(chapterPos).getUrl(),
                            "",
                            "");
                }

            } else {
                // A page that PlayUrlChecker rejects as directly playable opens in a web popup
                // instead.
                WebLauncher.openPopup(getContext(), playPageUrl, null);
            }
        } else {
            //有采集详情
            try {
                // The page URL is set before the request, because MovieDetailModel reads it from
                // movieInfo. Exceptions are shown together with a hint about the rules.
                movieInfo.setMovieUrl(playPageUrl);
                new MovieDetailModel().get(movieInfo, this);
            } catch (Exception e) {
                e.printStackTrace();
                DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), e.getMessage() + "\n配置规则有误！");
            }
        }
    }


    /**
     * Returns the first index at or after from whose type is 2, or the list size when there is
     * none; callers test for at or above size. For example, with types [1,2,2,5,2], from 3 gives 4
     * and from 5 gives 5. A negative from would throw.
     */
    private int findChapterFrom(int from) {
        int chapterIndex = -1;
        for (int i = from; i < adapter.getChapters().size(); i++) {
            //从from开始找到第一个type为2的条目
            if (chapterIndex == -1) {
                if (adapter.getChapters().get(i).getType() == 2) {
                    chapterIndex = i;
                }
            }
        }
        if (chapterIndex != -1) {
            return chapterIndex;
        } else {
            return adapter.getChapters().size();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAddNewDownloadTaskEvent(NewDownloadTaskEventChapter event) {
        // The task is kept in a field so onRequestPermissionsResult can add it after a grant. Only
        // the latest event's task is kept.
        VideoInfo videoInfo = event.getVideoInfo();

        // Only the "video/m3u8" format keeps its own type; every other format is queued as
        // "normal".
        downloadTask = new DownloadTask(DownloadConfig.newTaskId(), videoInfo.getFileName(),
                "video/m3u8".equals(videoInfo.getVideoFormat().getName()) ? "video/m3u8" : "normal",
                videoInfo.getVideoFormat().getName(),
                videoInfo.getUrl(), videoInfo.getSourcePageUrl(), videoInfo.getSourcePageTitle(),
                videoInfo.getSize());

        // From API 23 on, missing storage permission triggers a request with code 500, and the
        // task waits. Otherwise it is added at once and a toast event is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//未授权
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
        // Only a grant for request 500 adds the pending task. A denial leaves it unadded.
        if (requestCode == 500) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//申请授权成功
                App.downloadManager.addTask(downloadTask);
                EventBus.getDefault().post(new ShowToastMessageEvent("下载任务添加成功"));
            }
        }
    }
}
