/*
 * Shows search results for one keyword, one video source at a time. Each source from
 * MovieSourceManager becomes a tab. Selecting a tab, or a source in the pop-up menu, asks
 * V3SearchPresenter to search that source by its list index. processLogic starts with source 0.
 * Results and errors arrive through the V3ResultsView methods, which move onto the UI thread and
 * refill one list shared with ResultListAdapter. Tapping a row finds the source whose title
 * appears in the row's description and opens either ChapterActivity or a web page. onDestroy
 * detaches the presenter, and each result path checks attachment first.
 */
package com.jalrevio.movienow.ui.searchV2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchResult;
import com.jalrevio.movienow.ui.chapter.ChapterActivity;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.HeavyTaskUtil;
import com.jalrevio.movienow.util.Helper;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.StatusBarUtil;
import com.jalrevio.movienow.util.ToastMgr;
import com.jalrevio.movienow.view.ScrollSpeedLinearLayoutManger;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

import java.util.ArrayList;
import java.util.List;

public class V3SearchActivity extends BaseActivity
        implements View.OnClickListener, V3ResultsView {
    private V3SearchPresenter presenter;
    private RecyclerView recyclerView;
    /**
     * The one list ResultListAdapter displays. It is refilled in place and never reassigned, so
     * the adapter keeps seeing it.
     */
    private List<SearchResult> results = new ArrayList<>();
    /**
     * Null until the first non-empty result set arrives.
     */
    private ResultListAdapter resultAdapter;

    private TabLayout tabLayout;
    /**
     * Built the first time the menu opens and then reused: one item per source, in the same order
     * as the tabs.
     */
    private List<PowerMenuItem> menuItems;
    /**
     * Set from the "wd" extra in processLogic; every later tab or menu search reuses it.
     */
    private String keyword;
    private PowerMenu powerMenu;
    private LoadingDialog loadingDialog;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_v3);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white));
        Slidr.attach(this, new SlidrConfig.Builder().position(SlidrPosition.LEFT).edge(true).edgeSize(0.3f).build());
    }

    @Override
    protected void initView() {
        presenter = new V3SearchPresenter();
        presenter.attachView(this);
        loadingDialog = new LoadingDialog(getContext(), true);
        tabLayout = findView(R.id.result_main_tab);
        findView(R.id.search_back_v2).setOnClickListener(this);
        recyclerView = findView(R.id.search_recycleview_v2);
        ScrollSpeedLinearLayoutManger linearLayoutManager = new ScrollSpeedLinearLayoutManger(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        findView(R.id.search_go_v2).setOnClickListener(this);
        findView(R.id.search_title_v2).setOnClickListener(this);
        loadTabs();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void loadTabs() {
        // Tab i carries i as its tag, matching the source's position in MovieSourceManager's list.
        // That index, not the title, is what the presenter receives.
        List<MovieInfoUse> sources = MovieSourceManager.getInstance().getSources();
        for (int i = 0; i < sources.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(sources.get(i).getTitle())
                    .setTag(i));
        }
        // Attached after the tabs are added, so TabLayout's automatic selection of the first added
        // tab starts no search; processLogic issues the search for index 0 instead.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = (int) tab.getTag();
                if (index < 0) {
                    return;
                }
                if (presenter.isViewAttached()) {
                    // The index is sent as a string: the third tab sends "2".
                    presenter.search(getContext(), keyword, "" + index);
                    showLoading();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        try {
            // Relies on the TabLayout's first child being the LinearLayout that holds the tabs,
            // and uses it to draw vertical dividers between them. If that cast or call fails, the
            // exception is only logged and the tabs work without dividers.
            LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        keyword = getIntent().getStringExtra("wd");
        if (presenter.isViewAttached()) {
            // Source 0 matches the tab TabLayout selected by itself when the first tab was added.
            presenter.search(getContext(), keyword, "0");
            showLoading();
        }
    }

    @Override
    public void showLoading() {
        loadingDialog.getInstance(getContext()).show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.getInstance(getContext()).dismiss();
    }

    @Override
    public void showErr(final String message) {
        // runOnUiThread lets the presenter call this from any thread, while the dialog and message
        // work runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorMessage(message);
            }
        });
    }

    private void showErrorMessage(String msg) {
        // Skips callbacks that land after onDestroy has detached the presenter.
        if (!presenter.isViewAttached()) {
            return;
        }
        hideLoading();
        DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), msg);
    }

    @Override
    public void showResults(final List<SearchResult> results) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayResults(results);
            }
        });
    }

    private void displayResults(List<SearchResult> results) {
        if (!presenter.isViewAttached()) {
            return;
        }
        hideLoading();
        // A null or empty result shows a toast and leaves the previous rows on screen, because the
        // shared list is only replaced further down.
        if (results == null || results.size() == 0) {
            ToastMgr.toastShortBottomCenter(getContext(), "没有获取到数据");
            return;
        }
        // The first non-empty set builds the adapter. Later sets replace the shared list's
        // contents and redraw every row.
        if (resultAdapter == null) {
            setupAdapter(results);
        } else {
            this.results.clear();
            this.results.addAll(results);
            resultAdapter.notifyDataSetChanged();
        }
    }

    public void setupAdapter(List<SearchResult> list) {
        // Copies into the activity's own list rather than keeping the argument, so the adapter and
        // later refills share one list.
        if (list.size() > 0) results.addAll(list);
        resultAdapter = new ResultListAdapter(getContext(), results);
        resultAdapter.setClickListener(new ResultListAdapter.ResultListClickListener() {
            @Override
            public void onClick(View view, int position, String desc) {
                // position is the row's position at tap time and indexes the same shared list;
                // desc is passed on so openChapter can find the source.
                openChapter(results.get(position).getUrl(), results.get(position).getTitle(), desc);
            }
        });
        recyclerView.setAdapter(resultAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, the presenter's callbacks see the view as detached and do not forward
        // results or errors.
        presenter.detachView();
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_back_v2) {
            finish();
        } else if (id == R.id.search_go_v2 || id == R.id.search_title_v2) {
            // Source titles are read once, but a fresh PowerMenu is still built on every tap.
            if (menuItems == null) {
                menuItems = new ArrayList<>();
                List<MovieInfoUse> sources = MovieSourceManager.getInstance().getSources();
                for (int i = 0; i < sources.size(); i++) {
                    PowerMenuItem item = new PowerMenuItem(sources.get(i).getTitle(), false);
                    menuItems.add(item);
                }
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Row 0 is the fixed cancel entry, so each source row sits one position below its tab
            // index. The width is 80% of the screen, for example 864 px on a display 1080 px wide.
            powerMenu = new PowerMenu.Builder(getContext())
                    .addItem(new PowerMenuItem("取消选择视频源", false))
                    .addItemList(menuItems)
                    .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                    .setMenuRadius(10f)
                    .setMenuShadow(10f)
                    .setDivider(getResources().getDrawable(R.drawable.divider_power_menu))
                    .setDividerHeight(Helper.dpToPx(getContext(), 1))
                    .setWidth((int) ((float) metrics.widthPixels * 0.8))
                    .setTextColor(getContext().getResources().getColor(R.color.redColor))
                    .setMenuColor(getContext().getResources().getColor(R.color.white))
                    .setOnMenuItemClickListener(new OnMenuItemClickListener<PowerMenuItem>() {
                        @Override
                        public void onItemClick(int position, PowerMenuItem item) {
                            powerMenu.dismiss();
                            if (position > 0) {//position == 0的时候是取消选择，不会进入if下面的代码
                                // Selecting another tab fires onTabSelected, which starts the search;
                                // the tab already selected starts none.
                                if (presenter.isViewAttached()) {
                                    try {
                                        // Menu row 3 selects tab 2, the third source. If no tab
                                        // exists at that index, getTabAt returns null; that
                                        // exception, like any other here, is only logged.
                                        if (!tabLayout.getTabAt(position - 1).isSelected()) {
                                            tabLayout.getTabAt(position - 1/*这是减法*/).select();
                                            showLoading();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    })
                    .build();
            // Anchors the menu below the view that was tapped.
            powerMenu.showAsDropDown(v);
        }
    }

    public void openChapter(String url, String title, String desc) {
        // The first source, in MovieSourceManager's order, whose title appears in the row's
        // description wins.
        MovieInfoUse source = MovieSourceManager.getInstance().findSourceByKeyword(desc);
        if (source == null) {
            ToastMgr.toastShortCenter(getContext(), "没有找到相应的视频源，请重试！");
            return;
        }
        // A source with an empty chapterFind opens the result URL in a web page instead of a
        // chapter list. History is not saved on that path.
        if (TextUtils.isEmpty(source.getChapterFind())) {
            WebLauncher.openPage(getContext(), url, null);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getContext(), ChapterActivity.class);
        intent.putExtra("MovieInfo", source);
        intent.putExtra("ChapterUrl", url);
        intent.putExtra("MovieTitle", title);
        // History is saved only on the chapter path, with the source title, the result URL and the
        // result title, just before the activity starts.
        HeavyTaskUtil.saveHistory(getContext(), source.getTitle(), url, title);
        getContext().startActivity(intent);
    }
}
