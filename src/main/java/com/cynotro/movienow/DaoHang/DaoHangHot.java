/*
 * Shows recommended films from DHHotPresenter in a paged 12-span grid that starts with four fixed
 * shortcut tiles and ends with a footer item. initView builds the grid and attaches the presenter,
 * and initData requests the page at pageOffset. Each page arrives through showMovies, which builds
 * the adapter over the first list it gets and appends later pages to it. The footer is reached
 * either through the adapter's onLoadMore or when the scroll listener sees the last item as
 * scrolling stops. Either path removes the footer, adds 20 to pageOffset and requests the next
 * page. The adapter and the listeners work on the same movies list.
 */
package com.cynotro.movienow.DaoHang;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrevio.browser.activity.BookmarkActivity;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseFragment;
import com.jalrevio.movienow.bean.MovieRecommends;
import com.jalrevio.movienow.presenter.DHHotPresenter;
import com.jalrevio.movienow.ui.daoHang.MovieView;
import com.jalrevio.movienow.ui.event.StartOkEvent;
import com.cynotro.movienow.DaoHang.adapter.DaoHangAdapter;
import com.cynotro.movienow.Search.SearchHistoryActivity;
import com.jalrevio.browser.activity.WebActivity;
import com.jalrevio.movienow.util.DebugUtil;
import com.cynotro.movienow.Util.Helper;
import com.jalrevio.movienow.util.LoadingDialog;
import com.cynotro.movienow.Util.SearchUtil;
import com.jalrevio.movienow.util.ToastMgr;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class DaoHangHot extends BaseFragment implements MovieView {

    private RecyclerView recyclerView;
    private List<MovieRecommends> movies;
    private DaoHangAdapter adapter;

    private DHHotPresenter presenter;

    /**
     * Offset sent with each page request; it starts at 0 and grows by 20 per load, so the third
     * request asks for offset 40.
     */
    private int pageOffset = 0;

    private GridLayoutManager layoutManager;

    private LoadingDialog loadingDialog;

    /**
     * Last visible adapter position, refreshed on every scroll and checked when scrolling stops to
     * detect that the footer is showing.
     */
    private int lastVisiblePosition = 0;

    /**
     * Kept so that a rebuilt view can reattach the listener created at the first delivery.
     */
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_result_movie;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.result_movie_recy);
        loadingDialog = new LoadingDialog(getContext(), false);
        // Twelve spans let a row split into thirds (4 spans each) or quarters (3 spans each).
        layoutManager = new GridLayoutManager(getContext(), 3 * 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int result = 4;
                try {
                    // view type 3 spans the full row, view type 4 takes a quarter of it
                    if (adapter.getItemViewType(position) == 3) {
                        result = 12;
                    } else if (adapter.getItemViewType(position) == 4) {
                        result = 3;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 1;
                }
                return result;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // A rebuilt view shows the films already loaded, as initData runs only once.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            recyclerView.setOnScrollListener(scrollListener);
        }
        // A new presenter is made and attached on every view creation and detached in
        // onDestroyView; fragment fields such as pageOffset are not reset here.
        presenter = new DHHotPresenter();
        presenter.attachView(this);
    }

    @Override
    protected void initData() {
        if (presenter.isViewAttached()) {
            presenter.getData(pageOffset, "movie");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with attachView in initView; the next view creation attaches a fresh presenter.
        presenter.detachView();
    }

    /**
     * Marker item with type footer; the load-more code removes the last list element, expecting it
     * to be this marker.
     */
    public MovieRecommends createFooterItem() {
        MovieRecommends footer = new MovieRecommends();
        footer.setType("footer");
        return footer;
    }

    public void search(String query) {
        if (query.equals("")) {
            ToastMgr.toastShortCenter(getContext(), "都没有输入怎么搜索啊-_-");
        } else {
            SearchUtil.goToSearchActivity(getContext(),query);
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
    public void showToast(String message) {
        ToastMgr.toastShortBottomCenter(getContext(), message);
    }

    @Override
    public void showErr(String errMsg) {
        DebugUtil.showErrorMsg(getActivity().getCurrentFocus(), getContext(), errMsg);
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void showMovies(List<MovieRecommends> data) {
        if (adapter == null) {
            // Shortcut tiles: these titles must match the case labels in onCategoryClick, and each
            // title goes with the icon at the same index.
            String[] s = {"视频聚合", "电视直播", "历史记录", "实验室"};
            int[] p = {R.drawable.icon_main_juhe, R.drawable.icon_main_live, R.drawable.icon_main_his, R.drawable.icon_main_shiyanshi};
            for (int i = 0; i < 4; i++) {
                MovieRecommends m = new MovieRecommends();
                m.setTitle(s[i]);
                m.setType("top");
                m.setId(s[i]);
                // The drawable resource id is stored as a decimal string in the picture field.
                m.setPic(p[i] + "");
                // Inserting at index i keeps the tiles in order ahead of the films, so a 20-film
                // page becomes 4 tiles, 20 films and then the footer, 25 items in all.
                data.add(i, m);
            }
            // The received list itself becomes movies and is handed to the adapter, so later pages
            // are appended to it.
            this.movies = data;
            movies.add(createFooterItem());
            adapter = new DaoHangAdapter(getContext(), movies);
            adapter.setOnItemActionListener(new DaoHangAdapter.OnItemActionListener() {
                @Override
                public void onClick(View itemView, int adapterPosition) {
                    String title = movies.get(adapterPosition).getTitle();
                    search(title);
                }

                @Override
                public void onLoadMore(View itemView, int adapterPosition) {
                    //到底部了，执行加载更多的数据
                    movies.remove(movies.size() - 1);
                    // After the removal the size equals the footer's old index: with 25 items, the
                    // footer at 24 is removed and position 24 is notified.
                    adapter.notifyItemRemoved(movies.size());
                    // Steps the offset by one page of 20 films.
                    pageOffset += 20;
                    presenter.getData(pageOffset, "movie");
                }

                @Override
                public void onLongClick(View itemView, int adapterPosition) {
                    Helper.copyToClipboard(getContext(), movies.get(adapterPosition).getTitle());
                    ToastMgr.toastShortCenter(getContext(), "已复制片名");
                }

                @Override
                public void onCategoryClick(View itemView, String category) {
                    // Dispatches on the tile title; any other string does nothing.
                    switch (category) {
                        case "视频聚合":
                            startActivity(new Intent(getContext(), BookmarkActivity.class));
                            break;
                        case "电视直播":
                            startActivity(new Intent(getContext(), TvLiveActivity.class));
                            break;
                        case "历史记录":
                            startActivity(new Intent(getContext(), SearchHistoryActivity.class));
                            break;
                        case "实验室":
                            Intent intent = new Intent();
                            intent.setClass(getContext(), WebActivity.class);
                            intent.putExtra("url", getString(R.string.fysys_address));
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            });
            this.recyclerView.setAdapter(adapter);
            // The listener is also stored in scrollListener so that initView can reattach it to a
            // rebuilt view.
            recyclerView.setOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Loads more only when scrolling has stopped and the last visible position is
                    // the final item, for example position 24 of 25 items.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                        //到底部了，执行加载更多的数据
                        movies.remove(movies.size() - 1);
                        adapter.notifyItemRemoved(movies.size());
                        pageOffset += 20;
                        presenter.getData(pageOffset, "movie");
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                }
            });
            // Posted only on the first delivery, after the adapter and the listener are in place.
            EventBus.getDefault().post(new StartOkEvent());
        } else {
            // Later pages are appended after the existing items, then a new footer closes the list
            // and the whole adapter is refreshed.
            for (int i = 0; i < data.size(); i++) {
                movies.add(data.get(i));
            }
            movies.add(createFooterItem());
            adapter.notifyDataSetChanged();
        }
    }
}
