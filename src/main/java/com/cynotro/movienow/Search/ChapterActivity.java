/*
 * Shows the chapters of one movie in a two-column grid, uses the loaded cover image to restyle the
 * header, and starts playback of the chapter the user picks. The movie and its chapter url come
 * from the launching intent. ChapterModel is handed this activity to report back to, and
 * onChaptersLoaded builds the adapter and its callbacks. Every tap and the resume action go
 * through savePlayAndOpen. It first records the chapter in preferences, then picks a route from
 * movieFind: MovieDetailModel, a VideoDetailTool, a player launch with up to three chapters, or
 * the in-app browser. The playback callbacks in turn start V4VideoPlayer or show an error, and the
 * saved url, position and title let a later visit offer to resume.
 */
package com.cynotro.movienow.Search;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrevio.browser.activity.WebActivity;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.ChapterBean;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.cynotro.movienow.Model.MovieDetailModel;
import com.cynotro.movienow.SearchV2.V4VideoPlayer;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.ImgUtil;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.ShareUtil;
import com.jalrevio.movienow.util.ToastMgr;
import com.cynotro.movienow.Util.VideoDetailTool;
import com.cynotro.movienow.Util.VideoDialog;
import com.r0adkll.slidr.Slidr;

import java.util.List;

/**
 * Implements several callback interfaces so that the chapter loader, the playback helpers and the
 * cancelable dialog all report back to this one activity.
 */
public class ChapterActivity extends BaseActivity implements DialogInterface.OnCancelListener, ChapterCallback, SearchCallBack, VideoCallback {

    private LoadingDialog loadingDialog;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private MovieInfoUse movie;
    private String movieTitle;

    /**
     * Created only on the "*" movieFind route, and released on cancel, on destroy, or before a new
     * one replaces it.
     */
    private VideoDetailTool detailTool;

    /**
     * Read once from preferences in initView and not changed afterwards, even though
     * savePlayAndOpen writes a new position to preferences.
     */
    private int lastPosition;

    private VideoDialog videoDialog;

    private LinearLayout imgBackground;

    /**
     * Becomes true only when the resume snackbar is shown.
     */
    private boolean hasLastPlayed = false;
    /**
     * Worked out again on each open and passed to the player as the "isLastPlay" extra only when
     * true.
     */
    private boolean isLastPlay = false;

    private ChapterAdapter adapter;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_movie_detail);
        // Lets the user close this screen with a swipe gesture.
        Slidr.attach(this);
    }

    @Override
    protected void initView() {
        toolbar = findView(R.id.detail_toolbar);
        setSupportActionBar(toolbar);

        // Any exception here, such as from a null action bar, is only logged so that the rest of
        // the setup still runs.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        imgBackground = findView(R.id.movie_detail_img_bg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Makes the status bar translucent on API 21 and later.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The intent must carry a "MovieInfo" extra. The separate "ChapterUrl" extra then replaces
        // its chapter url, which is later matched for resuming and included when sharing.
        movie = (MovieInfoUse) getIntent().getSerializableExtra("MovieInfo");
        movie.setChapterUrl(getIntent().getStringExtra("ChapterUrl"));
        movieTitle = getIntent().getStringExtra("MovieTitle");

        // The two titles are joined with a hyphen: "A" and "B" give "A-B".
        setTitle(movie.getTitle() + "-" + movieTitle);

        recyclerView = findView(R.id.movie_detail_recy);

        loadingDialog = new LoadingDialog(getContext(), false);

        // Loaded before the chapters arrive so that onChaptersLoaded can check it. It defaults to
        // 0 when nothing has been saved.
        lastPosition = (int) PreferenceMgr.get(getContext(), "lastChapterPosition", 0);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        ChapterModel cModel = new ChapterModel();
        // Only starts the load; the results come back through this activity's callback methods.
        cModel.loadChapters(movie, this);
    }

    @Override
    public void showLoading() {
        loadingDialog.getInstance(getContext()).show();
    }

    @Override
    public void showError(String err) {
        loadingDialog.getInstance(getContext()).dismiss();
        DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), err);
    }

    @Override
    public void onChaptersLoaded(final List<ChapterBean> chapters) {

        // The chapters list is captured by the adapter callbacks below, so a click looks up the
        // same entries that are shown.
        loadingDialog.getInstance(getContext()).dismiss();

        adapter = new ChapterAdapter(getContext(), chapters);

        adapter.setCallback(new ChapterAdapter.Callback() {
            @Override
            public void onCoverLoad(String url) {
                // Cover urls that start with "*" are skipped, and the header then stays unstyled.
                if (!url.startsWith("*")) {
                    Glide.with(getContext())
                            .asBitmap()
                            .load(url)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // On success this sets the cover, a blurred copy as the
                                    // background, and a white title and back arrow. A missing
                                    // resource is only logged.
                                    try {
                                        ((ImageView)findView(R.id.movie_detail_img)).setImageBitmap(resource);
                                        imgBackground.setBackground(new BitmapDrawable(ImgUtil.doBlur(resource, 20, 10)));
                                        int colorWhite = getResources().getColor(R.color.white);
                                        toolbar.setTitleTextColor(colorWhite);
                                        Drawable upArrow = ContextCompat.getDrawable(getContext(), R.drawable.abc_ic_ab_back_material);
                                        // SRC_ATOP tints only the arrow's opaque pixels white.
                                        upArrow.setColorFilter(colorWhite, PorterDuff.Mode.SRC_ATOP);
                                        getSupportActionBar().setHomeAsUpIndicator(upArrow);
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    // A failed load keeps the default behaviour and leaves the
                                    // header as it is.
                                    super.onLoadFailed(errorDrawable);
                                }
                            });
                }
            }

            @Override
            public void onClick(View view, int position) {
                // Uses the same path as the resume action, so a tap also updates the saved
                // position.
                savePlayAndOpen(position);
            }


            @Override
            public void onItemLongClick(View view, int position) {
                // A long press skips the movieFind rules and the saved preferences. Non-http urls
                // go to an external app chooser and http urls go to the in-app browser.
                final String url = chapters.get(position).getUrl();

                if (!url.startsWith("http")) {
                    ShareUtil.findChooserToDeal(getContext(), url);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), WebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });

        // 创建GridLayoutManager
        GridLayoutManager glm = new GridLayoutManager(getContext(), 2);

        // Any other view type takes one of the two columns.
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items of view type 1 take the whole row
                return adapter.getItemViewType(position) == 1 ? 2 : 1;
            }
        });

        // 将GridLayoutManager与RecyclerView进行绑定
        recyclerView.setLayoutManager(glm);
        // The adapter has to be set before the scroll below, so that the target position exists.
        recyclerView.setAdapter(adapter);

        // Empty strings are the defaults when nothing has been played yet.
        String lastChapterUrl = (String) PreferenceMgr.get(getContext(), "lastChapterUrl", "");
        String lastChapterTitle = (String) PreferenceMgr.get(getContext(), "lastChapterTitle", "");

        // Resuming is offered only when the saved url is non-empty and equals this movie's chapter
        // url, and the saved position is still in the list. The stored position is reused as it
        // is, both for scrolling and for the resume action.
        if(lastChapterUrl != null && !lastChapterUrl.equals("") && lastChapterUrl.equals(movie.getChapterUrl()) && lastPosition < chapters.size()){
            hasLastPlayed = true;

            recyclerView.scrollToPosition(lastPosition);

            // The action replays the stored position. Because hasLastPlayed is now true and the
            // position matches, the player is told it is a resumed play.
            Snackbar.make(recyclerView, "上次播放到" + lastChapterTitle, Snackbar.LENGTH_LONG)
                    .setAction("续播", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            savePlayAndOpen(lastPosition);
                        }
                    }).show();
        }
    }

    @Override
    public void showProgressLoading() {
        loadingDialog.getInstance(getContext()).show();
    }

    @Override
    public void showPlayError(String err) {
        // Adds a hint that the link can be opened in a browser with a long press.
        loadingDialog.getInstance(getContext()).dismiss();
        DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), err + "\n可以试试长按直接用浏览器打开链接");
    }

    @Override
    public void playDirect(String url) {
        // The player is titled with movieTitle, not with the chapter title.
        loadingDialog.getInstance(getContext()).dismiss();
        startPlayer(movieTitle, url);
    }

    @Override
    public void playUrl(String url) {
        // Closes the progress dialog, if one was shown, before the player starts.
        if (videoDialog != null) videoDialog.dismiss();
        startPlayer(movieTitle, url);
    }

    @Override
    public void showParseError(String err) {
        if (videoDialog != null) videoDialog.dismiss();
        DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), err + "\n可以试试长按直接用浏览器打开链接");
    }

    @Override
    public void showVideoDialog() {
        // Each call creates a fresh dialog and keeps it, so that setVideoPercent, playUrl and
        // showParseError can update or close it.
        videoDialog = new VideoDialog(getContext());
        videoDialog.init(this).show();
    }

    @Override
    public void setVideoPercent(int p) {
        // Progress reported while no dialog exists is ignored.
        if (videoDialog != null) videoDialog.setPercent(p);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Releases the parsing tool when the dialog is canceled.
        if (detailTool != null) detailTool.destroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailTool != null) detailTool.destroy();
    }

    /**
     * Sends "title" and "videourl". The "isLastPlay" flag is added only for a resumed chapter.
     */
    public void startPlayer(String title, String videoUrl) {
        Intent intent = new Intent();
        intent.setClass(getContext(), V4VideoPlayer.class);
        intent.putExtra("title", title);
        intent.putExtra("videourl", videoUrl);
        if (isLastPlay) intent.putExtra("isLastPlay", true);
        startActivity(intent);
    }

    /**
     * Passes the current chapter and up to two following ones. An empty string fills each missing
     * slot.
     */
    public void startPlayerWithUrls(String title, String title1, String title2, String videoUrl, String videoUrl1, String videoUrl2) {
        Intent intent = new Intent();
        intent.setClass(getContext(), V4VideoPlayer.class);
        intent.putExtra("title", title);
        intent.putExtra("title1", title1);
        intent.putExtra("title2", title2);
        intent.putExtra("videourl", videoUrl);
        intent.putExtra("url1", videoUrl1);
        intent.putExtra("url2", videoUrl2);
        if (isLastPlay) intent.putExtra("isLastPlay", true);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chapter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items still fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.chapter_menu_share:
                shareMovieInfo();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the share text to the clipboard. With movieTitle "A", title "B" and url "u", the text
     * ends with "￥movie￥A￥B￥u".
     */
    public void shareMovieInfo() {
        String title = movie.getTitle();
        String url = movie.getChapterUrl();
        String content = "方圆影视资源分享，打开方圆影视APP最新版即可获取到影视信息￥movie￥" + movieTitle + "￥" + title + "￥" + url;
        //复制到剪贴板
        ShareUtil.copyToClipboard(getContext(), content);
        ToastMgr.toastShortCenter(getContext(), "已经复制影视信息到剪贴板");
    }

    /**
     * All three preferences are written before anything opens, so the chapter counts as last
     * played even if the playback later fails.
     */
    private void savePlayAndOpen(int position){
        PreferenceMgr.put(getContext(), "lastChapterUrl", movie.getChapterUrl());
        PreferenceMgr.put(getContext(), "lastChapterPosition", position);
        PreferenceMgr.put(getContext(), "lastChapterTitle", adapter.getChapters().get(position).getTitle());

        // With a stored position of 4 and the resume offer shown, opening 4 sets the flag and
        // opening 5 clears it.
        if (hasLastPlayed && lastPosition == position) {
            isLastPlay = true;
        } else {
            isLastPlay = false;
        }

        String url = adapter.getChapters().get(position).getUrl();

        // Urls that are not http are handed to other apps, and no movieFind route is taken.
        if (!url.startsWith("http")) {
            //其他软件调用
            ShareUtil.findChooserToDeal(getContext(), url);
        } else {
            // The first route needs a non-empty movieFind that neither starts with "*" nor equals
            // "continue". The chapter url becomes the movie url for MovieDetailModel.
            if (!movie.getMovieFind().equals("") && !movie.getMovieFind().startsWith("*") && !movie.getMovieFind().equals("continue")) {
                movie.setMovieUrl(url);
                MovieDetailModel dModel = new MovieDetailModel();
                dModel.get(movie, this);
            } else if (movie.getMovieFind().startsWith("*")) {
                // The tool is kept in a field so onCancel and onDestroy can release it; an earlier
                // one is released here. Its rule is movieFind with every "*" removed, followed by
                // ";" and the base url.
                if (detailTool != null) detailTool.destroy();
                detailTool = new VideoDetailTool();
                detailTool
                        .init(getContext(), movie.getMovieFind().replace("*", "") + ";" + movie.getBaseUrl(), this)
                        .loadStart(url);
            } else if (movie.getMovieFind().equals("continue")) {
                // With 10 chapters (indices 0 to 9), position 7 passes chapters 7, 8 and 9.
                // Position 8 passes 8 and 9, and position 9 passes only itself.
                if (position <= adapter.getChapters().size() - 3) {
                    startPlayerWithUrls(adapter.getChapters().get(position).getTitle(), adapter.getChapters().get(position + 1).getTitle(), adapter.getChapters().get(position + 2).getTitle(),
                            adapter.getChapters().get(position).getUrl(), adapter.getChapters().get(position + 1).getUrl(), adapter.getChapters().get(position + 2).getUrl());
                } else if (position == adapter.getChapters().size() - 2) {
                    startPlayerWithUrls(adapter.getChapters().get(position).getTitle(), adapter.getChapters().get(position + 1).getTitle(), "",
                            adapter.getChapters().get(position).getUrl(), adapter.getChapters().get(position + 1).getUrl(), "");
                } else {
                    startPlayerWithUrls(adapter.getChapters().get(position).getTitle(), "", "", adapter.getChapters().get(position).getUrl(), "", "");
                }
            } else {
                // Reached only when movieFind is empty, so the chapter opens in the in-app
                // browser.
                Intent intent = new Intent();
                intent.setClass(getContext(), WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

}
