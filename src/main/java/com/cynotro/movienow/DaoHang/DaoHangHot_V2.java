/*
 * Shows recommended films from DHHotPresenter in a three-column grid that grows page by page, with
 * four fixed tiles placed after the first page's films and a footer item at the end. initView
 * builds the grid and attaches the presenter, and initData requests the page at pageOffset.
 * showMovies builds the adapter over the first list it gets, then appends later pages to it. The
 * next page is requested when scrolling stops with the last item visible, or when the adapter
 * reports onLoadMore. Either way the footer is removed, pageOffset grows by 20 and the next page
 * is requested.
 */
package com.cynotro.movienow.DaoHang;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseFragment;
import com.jalrevio.movienow.bean.MovieRecommends;
import com.jalrevio.movienow.presenter.DHHotPresenter;
import com.jalrevio.movienow.ui.daoHang.MovieView;
import com.jalrevio.movienow.ui.event.StartOkEvent;
import com.cynotro.movienow.DaoHang.adapter.DaoHangAdapter;
import com.jalrevio.movienow.util.DebugUtil;
import com.cynotro.movienow.Util.Helper;
import com.jalrevio.movienow.util.LoadingDialog;
import com.cynotro.movienow.Util.SearchUtil;
import com.jalrevio.movienow.util.ToastMgr;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class DaoHangHot_V2 extends BaseFragment implements MovieView {

    private RecyclerView recyclerView;
    private List<MovieRecommends> movies;
    private DaoHangAdapter adapter;

    private DHHotPresenter presenter;

    private int pageOffset = 0;

    private GridLayoutManager layoutManager;

    private LoadingDialog loadingDialog;

    private int lastVisiblePosition = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_result_movie;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.result_movie_recy);
        loadingDialog = new LoadingDialog(getContext(), false);
        // Three spans, one per ordinary item, so three films fill a row.
        layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int result = 4;
                try {
                    // view type 3 spans the full row
                    if (adapter.getItemViewType(position) == 3) {
                        result = 3;
                    } else {
                        result = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 1;
                }
                return result;
            }
        });
        // Only the layout manager is set here; the adapter is attached once the first page arrives
        // in showMovies.
        recyclerView.setLayoutManager(layoutManager);
        // A new presenter is attached on each view creation and detached in onDestroyView.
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
        presenter.detachView();
    }

    /**
     * Marker item with type footer; load-more removes the last list element, expecting it to be
     * this marker.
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
            // Tile titles and icons pair by index; onCategoryClick below ignores which tile was
            // chosen.
            String[] s = {"视频聚合", "电视直播", "历史记录", "实验室"};
            int[] p = {R.drawable.icon_main_juhe, R.drawable.icon_main_live, R.drawable.icon_main_his, R.drawable.icon_main_shiyanshi};
            for (int i = 0; i < 4; i++) {
                MovieRecommends m = new MovieRecommends();
                m.setTitle(s[i]);
                m.setType("top");
                m.setId(s[i]);
                // The drawable resource id is stored as a decimal string in the picture field.
                m.setPic(p[i] + "");
                // Appending puts the tiles after the films, so a 20-film page becomes 20 films, 4
                // tiles and the footer, 25 items in all.
                data.add(m);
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
                }
            });
            this.recyclerView.setAdapter(adapter);
            // The listener is not kept in a field; it lives only on this RecyclerView.
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Triggers only when scrolling has stopped and the last visible position is
                    // the final item, for example position 24 of 25.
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
            // Posted only on the first delivery, once the adapter and the listener are set.
            EventBus.getDefault().post(new StartOkEvent());
        } else {
            // Later pages go after the existing items, tiles included, then a new footer ends the
            // list and the whole adapter is refreshed.
            for (int i = 0; i < data.size(); i++) {
                movies.add(data.get(i));
            }
            movies.add(createFooterItem());
            adapter.notifyDataSetChanged();
        }
    }
}
