/*
 * Shows a paged grid of recommended titles for one category, with fixed entry rows above the
 * titles and a footer row after them. The presenter fetches pages of 20 by offset and reports back
 * through showMovies or showErr. The first result builds the adapter over the list, and later
 * results append to that same list. Reaching the footer removes it and asks for the next page.
 * Message events from the EventBus are inserted above the head row, and registration waits until
 * the adapter exists.
 */
package com.jalrevio.movienow.ui.daoHang;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.jalrevio.browser.activity.BookmarkActivity;
import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseFragment;
import com.jalrevio.movienow.bean.MovieRecommends;
import com.jalrevio.movienow.presenter.DHHotPresenter;
import com.jalrevio.movienow.ui.daoHang.adapter.RecommendAdapter;
import com.jalrevio.movienow.ui.event.CheckRuleEvent;
import com.jalrevio.movienow.ui.event.HomeMsgEvent;
import com.jalrevio.movienow.ui.event.StartOkEvent;
import com.jalrevio.movienow.ui.his.SearchHistoryActivity;
import com.jalrevio.movienow.ui.his.SearchHistoryImpActivity;
import com.jalrevio.movienow.ui.home.MsgLoader;
import com.jalrevio.movienow.ui.rule.RuleShareActivity;
import com.jalrevio.movienow.ui.searchV2.SearchLauncher;
import com.jalrevio.movienow.ui.setting.SearchSettingActivity;
import com.jalrevio.movienow.util.BackupUtil;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.Helper;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.ToastMgr;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DaoHangHot_V3 extends BaseFragment implements
        MovieView {

    RecyclerView recyclerView;


    /**
     * Twelve spans are used so that full (12), half (6), third (4) and quarter (3) widths all
     * divide the row evenly; the scroll listener also reads the last visible position from this
     * manager.
     */
    private GridLayoutManager layoutManager;
    /**
     * Kept in a field so that a rebuilt view in initView can attach the same paging listener to
     * the existing adapter.
     */
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * The list the adapter shows, in this order: header rows, then movie rows, then a trailing
     * footer while no page request is pending. It stays null until the first presenter result
     * arrives.
     */
    private List<MovieRecommends> movies;
    private RecommendAdapter adapter;
    /**
     * The paging offset moves in steps of 20. It is raised before each next-page request and
     * lowered again in showErr.
     */
    private int offset = 0;
    private int lastVisiblePosition = 0;
    private DHHotPresenter presenter;
    private LoadingDialog loadingDialog;
    /**
     * Sent with every getData call. setCategory must run before initData for the first request to
     * use it.
     */
    private String category = "movie";

    /**
     * Returns this so the category can be set in the same expression that creates the fragment.
     */
    public DaoHangHot_V3 setCategory(String category) {
        this.category = category;
        return this;
    }




    @Override
    protected void initView() {
        recyclerView = findView(R.id.result_movie_recy);

        loadingDialog = new LoadingDialog(getContext(), false);

        layoutManager = new GridLayoutManager(getContext(), 12);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Any exception from getItemViewType falls back to a width of one span rather than
                // failing the layout.
                try {
                    if (adapter.getItemViewType(position) == 3) {
                        return 12;
                    } else if (adapter.getItemViewType(position) == 4) {
                        return 3;
                    } else if (adapter.getItemViewType(position) == 5) {
                        return 12;
                    } else if (adapter.getItemViewType(position) == 6) {
                        return 6;
                    } else if (adapter.getItemViewType(position) == 7
                            || adapter.getItemViewType(position) == 8
                            || adapter.getItemViewType(position) == 10) {
                        return 12;
                    } else {
                        return 4;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        // A rebuilt view shows the list this fragment already holds and pages it the same way.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            recyclerView.setOnScrollListener(scrollListener);
        }


        // A new presenter is attached each time the view is built, and onDestroyView detaches it.
        presenter = new DHHotPresenter();
        presenter.attachView(this);
    }

    @Override
    protected void initData() {
        // Asks for the page at the current offset, but only while the presenter still holds this
        // view.
        if (presenter.isViewAttached())
            presenter.getData(offset, category);
    }

    /**
     * Because the subscription is sticky, a message posted before registration is still delivered.
     * It arrives only after setupAdapter has registered, so adapter and movies are set by then.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void addMsg(HomeMsgEvent event) {
        MovieRecommends recommends = new MovieRecommends();
        recommends.setType("msg");
        recommends.setTitle(event.getTitle());
        // The stored url is the rule text with the share prefix stripped, then "￥" and the
        // objectId if there is one (a notice has none). onMsgClick splits on "￥": infos[0] is the
        // rule or link and infos[1] is the id.
        recommends.setUrl(event.getRule().replace("方圆影视视频源分享，打开方圆影视APP最新版即可获取到视频源信息￥source￥","") + (event.getObjectId() == null ? "" : "￥" + event.getObjectId()));
        if (TextUtils.isEmpty(event.getDesc())) {
            recommends.setDesc(event.getTitle() + "，又一个视频源，点击查看更多");
        } else {
            recommends.setDesc(event.getDesc() + "，点击查看更多");
        }
        // A negative count is shown as "999+" instead of a number.
        int importCount = event.getImportCount();
        // A url that does not start with "http" is a rule and gets the "saved" wording; a link
        // gets the "read" wording.
        if (!recommends.getUrl().startsWith("http")) {
            recommends.setPic("@" + event.getAuthor() + " · " + (importCount >= 0 ? importCount : "999+") + "人保存 · " + event.getStar() + "人喜欢");
        } else {
            recommends.setPic("@" + event.getAuthor() + " · " + (importCount >= 0 ? importCount : "999+") + "人已阅 · " + event.getStar() + "人喜欢");
        }


        // The message and its divider go just before the adapter's head index. findHeadIndex must
        // run after the insert so later messages land in the right place.
        // With no movie loaded yet the head row sits just before the footer.
        final int headIndex = adapter.getHeadIndex() > 0 ? adapter.getHeadIndex() - 1 : movies.size() - 2;
        // Example: on a first page with no movies the list has 14 rows (13 header rows plus the
        // footer), so movies.size() - 2 is 12, the head row. The message goes in at 12 and its
        // divider at 13.
        movies.add(headIndex, recommends);
        movies.add(headIndex + 1, createDivider());

        adapter.findHeadIndex();
        adapter.notifyItemRangeInserted(headIndex, 2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops presenter results from reaching a view that no longer exists.
        presenter.detachView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in setupAdapter; messages keep reaching the adapter while the
        // view is rebuilt.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Paging removes the last row without checking it, so the footer must be the last row whenever
     * a request can start.
     */
    public MovieRecommends createFooter() {
        MovieRecommends footer = new MovieRecommends();
        footer.setType("footer");
        return footer;
    }


    /**
     * A null keyword would throw here. Only the empty string gets the toast.
     */
    public void search(String keyword) {
        if (keyword.equals("")) {
            ToastMgr.toastShortCenter(getContext(), "都没有输入怎么搜索啊-_-");
            return;
        }
        SearchLauncher.startSearch(getContext(), keyword);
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
    public void showToast(String msg) {
        ToastMgr.toastShortBottomCenter(getContext(),msg);
    }

    @Override
    public void showErr(String msg) {
        // Even on failure, an adapter is built over an empty list so the header entries still
        // appear. A page that fails gets its footer and offset back, so the next scroll to the end
        // asks for it again. StartOkEvent is posted on failure just as on the first successful
        // load.
        try {
            DebugUtil.showErrorMsg(recyclerView, getContext(),msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter == null) {
            setupAdapter(new ArrayList<MovieRecommends>());
        } else {
            // Puts back the footer that was removed when this page was requested.
            this.movies.add(createFooter());
            adapter.notifyItemInserted(this.movies.size() - 1);
        }
        // Example: if the first load fails, offset goes from 0 to -20, so the next time paging
        // adds 20 it asks for offset 0 again.
        this.offset = this.offset - 20;
        EventBus.getDefault().post(new StartOkEvent());
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void showMovies(List<MovieRecommends> movies) {
        if (adapter == null) {
            // Only the first result builds the adapter. After that adapter is non-null, so every
            // later page goes to the append branch.
            setupAdapter(movies);
            EventBus.getDefault().post(new StartOkEvent());
        } else {
            this.movies.addAll(movies);
            adapter.notifyDataSetChanged();
            // Adds the footer back after the new page so that the next page can be requested.
            this.movies.add(createFooter());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inserts the header rows at the front of the given list and appends a footer. That list then
     * becomes this.movies, the one every later insert, removal and notify works on.
     */
    private void setupAdapter(List<MovieRecommends> movies) {
        //添加head
        addHeaderItems(movies);

        this.movies = movies;
        this.movies.add(createFooter());
        adapter = new RecommendAdapter(getContext(), this.movies);
        adapter.setOnRecommendClickListener(new RecommendAdapter.OnRecommendClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes this.movies, so it stays correct only while each change to
                // the list is notified to the adapter.
                String keywords = DaoHangHot_V3.this.movies.get(position).getTitle();

                DaoHangHot_V3.this.search(keywords);

            }

            @Override
            public void onFooterClick(View view, int position) {
                // Does the same as reaching the end by scrolling. The footer is removed first, so
                // after the removal movies.size() is its old index.
                DaoHangHot_V3.this.movies.remove(DaoHangHot_V3.this.movies.size() - 1);
                DaoHangHot_V3.this.adapter.notifyItemRemoved(DaoHangHot_V3.this.movies.size());
                DaoHangHot_V3.this.offset = DaoHangHot_V3.this.offset + 20;
                DaoHangHot_V3.this.presenter.getData(DaoHangHot_V3.this.offset, DaoHangHot_V3.this.category);
            }

            @Override
            public void onMovieLongClick(View view, final int position) {
                // which is 0 to copy, 1 to search, and 2 to cancel, which only dismisses the
                // dialog.
                String[] items = new String[]{"复制片名", "搜索豆瓣", "取消操作"};
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        //copy
                                        Helper.copyToClipboard(getContext(),DaoHangHot_V3.this.movies.get(position).getTitle());
                                        ToastMgr.toastShortCenter(getContext(),"已复制片名");
                                        break;
                                    case 1:
                                        // The title is appended to the query url as it is, with no
                                        // encoding.
                                        WebLauncher.openPage(getContext(),getString(R.string.douban_query_url) + DaoHangHot_V3.this.movies.get(position).getTitle(),null);
                                        break;
                                    default:

                                }
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
                if (dialog.getWindow() != null) {
                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    final int screenWidth = Helper.getScreenWidth(getContext());
                    // Example: a 1080-pixel screen gives a 720-pixel dialog. A width of zero or
                    // less keeps the dialog's default size.
                    if (screenWidth > 0) {
                        layoutParams.width = screenWidth * 2 / 3;
                        dialog.getWindow().setAttributes(layoutParams);
                    }
                }
            }

            @Override
            public void onHeadClick(View view, String title) {
                // The cases match the titles set in addHeaderItems. A title with no case does
                // nothing.
                switch (title) {
                    case "搜小说": {
                        WebLauncher.openPage(getContext(),"https://www.owllook.net/",null);
                    }
                    break;
                    case "我的收藏": {
                        startActivity(new Intent(getContext(), SearchHistoryImpActivity.class));
                    }
                    break;
                    case "历史记录": {
                        startActivity(new Intent(getContext(), SearchHistoryActivity.class));
                    }
                    break;
                    case "配置规则": {
                        startActivity(new Intent(getContext(), SearchSettingActivity.class));
                    }
                    break;
                    case "实验室": {
                        WebLauncher.openPage(getContext(),getString(R.string.fysys_address),null);
                    }
                    break;
                    case "视频源": {
                        startActivity(new Intent(getContext(), RuleShareActivity.class));
                    }
                    break;
                    case "豆瓣电影":
                        WebLauncher.openPage(getContext(),"https://m.douban.com/movie/",null);
                        break;
                    case "捐赠一下": {
                        WebLauncher.openPage(getContext(),getString(R.string.donate_url),null);
                    }
                    break;
                    default:
                }
            }

            @Override
            public void onRectClick(View view, String title) {
                // Compares against the same string resources that addHeaderItems uses for the two
                // action rows.
                if (title.equals(getResources().getString(R.string.dsj))) {
                    startActivity(new Intent(getContext(), TvLiveActivity.class));
                } else if (title.equals(getResources().getString(R.string.action_webs))) {
                    startActivity(new Intent(getContext(), BookmarkActivity.class));
                }
            }

            @Override
            public void onMsgClick(View view, String url, int position, int type) {
                // url has the "<rule or url>￥<id>" form built in addMsg.
                String[] infos = url.split("￥");
                switch (type) {
                    case 1:
                        // infos[1] exists only when addMsg appended an object id, which is why the
                        // length is checked.
                        BackupUtil.getInstance().showBackRulesWithJson(getContext(), infos[0]);
                        if (infos.length > 1) {
                            try {
                                MsgLoader.updateRuleImportCount(getContext(), infos[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case -1:
                        //delete
                        adapter.getItems().remove(position);//msg
                        adapter.getItems().remove(position);//divider
                        adapter.findHeadIndex();
                        adapter.notifyItemRangeRemoved(position, 2);
                        break;
                    // Here infos[1] is read without a length check. A missing id throws inside the
                    // try and is only printed.
                    case 0://open
                        if (url.startsWith("http")) {
                            WebLauncher.openPage(getContext(),infos[0],null);
                            //update obj
                            try {
                                MsgLoader.updateRuleImportCount(getContext(), infos[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // A rule message opens the share screen instead of importing directly.
                            // Types other than 1, -1 and 0 do nothing.
                            startActivity(new Intent(getContext(), RuleShareActivity.class));
                        }
                        break;

                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 30 rows, a last visible position of 29 gives 29 + 1 == 30, so the
                // footer is on screen when scrolling stops and the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    DaoHangHot_V3.this.movies.remove(DaoHangHot_V3.this.movies.size() - 1);
                    DaoHangHot_V3.this.adapter.notifyItemRemoved(DaoHangHot_V3.this.movies.size());
                    DaoHangHot_V3.this.offset = DaoHangHot_V3.this.offset + 20;
                    DaoHangHot_V3.this.presenter.getData(DaoHangHot_V3.this.offset, DaoHangHot_V3.this.category);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Refreshed on every scroll so that the idle check uses the latest position.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        // Registers and posts only after the adapter exists, so a sticky message posted earlier is
        // delivered now, into the list.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        EventBus.getDefault().postSticky(new CheckRuleEvent());
    }

    /**
     * Fills indices 0 to 12: two action rows, a divider, eight shortcut rows at 3 to 10, a divider
     * at 11 and the head row at 12. titles, mipmapIds and items must stay the same length and
     * aligned by index.
     */
    private void addHeaderItems(List<MovieRecommends> movies) {

        //顶部栏
        movies.add(0, createAction(getResources().getString(R.string.dsj)));

        movies.add(1, createAction(getResources().getString(R.string.action_webs)));
        movies.add(2, createDivider());


        String[] titles = {"视频源", "捐赠一下", "搜小说", "豆瓣电影", "实验室", "历史记录", "我的收藏", "配置规则"};


        int[] mipmapIds = {R.drawable.ic_home_video_rule_2, R.drawable.ic_home_donate_2, R.drawable.ic_home_level_2, R.drawable.ic_home_douban_2, R.drawable.ic_home_lab_2,R.drawable.ic_home_history_2,R.drawable.ic_home_imp_2,R.drawable.ic_home_rule_setting_2};
        // display order of the top entries
        int[] items = {2, 1 ,4, 3 ,5,6, 0, 7};
        int i = 0;
        for (i = 0; i < mipmapIds.length; i++) {
            // Slot i shows titles[items[i]], so the order is 搜小说, 捐赠一下, 实验室, 豆瓣电影, 历史记录, 我的收藏,
            // 视频源, 配置规则.
            final int index = items[i];
            MovieRecommends recommends = new MovieRecommends();
            recommends.setTitle(titles[index]);
            recommends.setType("top");
            // The id is the title itself, and onHeadClick switches on the title.
            recommends.setId(titles[index]);

            // Stores the drawable resource id as a decimal string.
            recommends.setPic(mipmapIds[index] + "");
            movies.add(i + 3, recommends);

        }


        // After the loop i is 8, so the divider goes at 11 and the head row at 12.
        movies.add(i + 3, createDivider());
        movies.add(i + 4, createHeader("HOT MOVIES  热门电影"));


    }



    /**
     * addMsg and onMsgClick both assume that every message row is followed by exactly one of
     * these.
     */
    private MovieRecommends createDivider() {
        MovieRecommends recommends = new MovieRecommends();
        recommends.setType("line");
        return recommends;
    }

    private MovieRecommends createHeader(String title) {
        MovieRecommends recommends = new MovieRecommends();
        recommends.setTitle(title);
        recommends.setType("head");
        return recommends;
    }

    private MovieRecommends createAction(String title) {
        MovieRecommends recommends = new MovieRecommends();
        recommends.setTitle(title);
        recommends.setType("action");
        return recommends;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_result_movie;
    }
}
