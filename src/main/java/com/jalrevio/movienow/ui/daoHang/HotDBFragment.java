/*
 * Shows a paged grid of recommendations for one category, fed by a DHHotPresenter. initView
 * attaches the presenter with this fragment as its view, onDestroyView detaches it, and initData
 * asks for offset 0. The first showMovies call builds the adapter on the returned list plus a
 * footer, wires the click and scroll callbacks and posts StartOkEvent; later calls append.
 * Reaching the footer removes it, moves offset on by 20 and asks for the next page. showErr puts
 * the footer back and steps offset back by 20.
 */
package com.jalrevio.movienow.ui.daoHang;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseFragment;
import com.jalrevio.movienow.bean.MovieRecommends;
import com.jalrevio.movienow.presenter.DHHotPresenter;
import com.jalrevio.movienow.ui.daoHang.adapter.RecommendAdapter;
import com.jalrevio.movienow.ui.event.StartOkEvent;
import com.jalrevio.movienow.ui.searchV2.SearchLauncher;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.Helper;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.ToastMgr;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HotDBFragment extends BaseFragment implements MovieView {

    private RecyclerView recyclerView;

    private RecommendAdapter adapter;

    private LoadingDialog loadingDialog;

    private int lastVisible = 0; //最后一个显示

    private GridLayoutManager layoutManager; //创建GridLayoutManager对象

    private RecyclerView.OnScrollListener scrollListener;

    private DHHotPresenter presenter;

    /**
     * Category sent with each request. It is "movie" unless setCategory sets another before
     * initData runs.
     */
    private String category = "movie";

    /**
     * The same list object the first showMovies call received; the adapter, the click handlers and
     * the paging all change it directly.
     */
    private List<MovieRecommends> items;

    /**
     * Start index of the next request, moved in steps of 20 by paging and stepped back by showErr.
     */
    private int offset = 0;


    public HotDBFragment setCategory(String category) {
        this.category = category;
        return this;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.result_movie_recy);
        loadingDialog = new LoadingDialog(getContext(), false);

        // Twelve columns let view types 3 and 5 fill the row and let type 4 take 3 columns, so
        // four fit side by side. Every other type takes 4 columns, so three fit. If the lookup
        // throws, the row gets one column.
        layoutManager = new GridLayoutManager(getContext(), 12);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    if (adapter.getItemViewType(position) == 3) {
                        return 12;
                    } else if (adapter.getItemViewType(position) == 4) {
                        return 3;

                    }
                    int viewType = adapter.getItemViewType(position);
                    if (viewType == 5) {
                        return 12;
                    }
                    return 4;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // A rebuilt view shows the list this fragment already holds and pages it the same way.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            recyclerView.setOnScrollListener(scrollListener);
        }

        // A new presenter is made for each view and paired with detachView in onDestroyView.
        presenter = new DHHotPresenter();
        presenter.attachView(this);

    }


    @Override
    protected void initData() {
        // Asks only while this fragment is attached as the presenter's view.
        if (presenter.isViewAttached()) {
            presenter.getData(offset, category);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    public MovieRecommends createFooter() {
        MovieRecommends recommends = new MovieRecommends();
        recommends.setType("footer");
        return recommends;
    }


    public void search(String key) {
        if (key.equals("")) {
            ToastMgr.toastShortCenter(getContext(), "都没有输入怎么搜索啊-_-");
        } else {
            SearchLauncher.startSearch(getContext(), key);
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
    public void showToast(String msg) {
        ToastMgr.toastShortBottomCenter(getContext(), msg);
    }


    @Override
    public void showErr(String err) {
        try {
            // A failure while showing the message is caught, so the footer and offset are still
            // restored below.
            DebugUtil.showErrorMsg(recyclerView, getContext(), err);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A later page that fails gets its footer and offset back, so the next scroll to the end
        // asks for it again.
        if (adapter != null) {
            items.add(createFooter());
            adapter.notifyItemInserted(items.size() - 1);
            offset -= 20;
        }
    }


    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void showMovies(List<MovieRecommends> movies) {
        if (adapter == null) {
            // Keeps the presenter's list object itself, so the footer and every later page go into
            // that same list.
            items = movies;
            items.add(createFooter());
            adapter = new RecommendAdapter(getContext(), items);
            adapter.setOnRecommendClickListener(new RecommendAdapter.OnRecommendClickListener() {

                @Override
                public void onHeadClick(View view, String title) {

                }

                @Override
                public void onClick(View view, int position) {
                    // Reads the tapped row's title from items, the list the adapter shows, and
                    // searches it.
                    String title = items.get(position).getTitle();
                    search(title);
                }

                @Override
                public void onMsgClick(View view, String url, int pos, int type) {

                }

                @Override
                public void onRectClick(View view, String category) {

                }

                @Override
                public void onFooterClick(View view, int position) {
                    // Removing the last row leaves a size equal to its old index, so
                    // notifyItemRemoved(size) names the footer.
                    items.remove(items.size() - 1);
                    adapter.notifyItemRemoved(items.size());
                    // offset moves before the request, and showErr takes it back if that page
                    // fails.
                    offset += 20;
                    presenter.getData(offset, category);
                }

                @Override
                public void onMovieLongClick(View view, final int position) {
                    try {
                        // Choice 0 copies the title, choice 1 opens the query URL from resources
                        // with the title appended, and choice 2 only closes the dialog.
                        String[] itemArray = new String[]{"复制片名", "搜索豆瓣", "取消操作"};
                        AlertDialog dialog = new AlertDialog.Builder(getContext())
                                .setItems(itemArray, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                Helper.copyToClipboard(getContext(), items.get(position).getTitle());
                                                ToastMgr.toastShortCenter(getContext(), "已复制片名");
                                                break;
                                            case 1:
                                                WebLauncher.openPage(getContext(), getString(R.string.douban_query_url) + items.get(position).getTitle(), null);

                                                break;
                                            default:
                                                break;
                                        }
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.show();
                        if (dialog.getWindow() != null) {
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            int w = Helper.getScreenWidth(getContext());
                            if (w > 0) {
                                // Two thirds of the screen width, so 1080 gives 720; a width of
                                // zero or less keeps the default size.
                                params.width = w * 2 / 3;
                                dialog.getWindow().setAttributes(params);
                            }
                        }
                    } catch (Exception e) {
                        // An exception while building or sizing the dialog is printed here instead
                        // of being thrown.
                        e.printStackTrace();
                    }
                }

            });
            recyclerView.setAdapter(adapter);
            recyclerView.setOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Fires when scrolling stops with the footer in view. For example, 30 rows
                    // give a lastVisible of 29, and 29 + 1 equals the count.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisible + 1) == adapter.getItemCount()) {
                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                        offset += 20;
                        presenter.getData(offset, category);
                    }
                }


                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Updated on every scroll so the idle check compares against the latest
                    // position.
                    lastVisible = layoutManager.findLastVisibleItemPosition();
                }

            });
            // Posted only when the adapter is first built, that is, after the first page arrives.
            EventBus.getDefault().post(new StartOkEvent());

        } else {
            // Later pages go behind the removed footer and are followed by a new one.
            items.addAll(movies);
            items.add(createFooter());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_result_movie;
    }


}
