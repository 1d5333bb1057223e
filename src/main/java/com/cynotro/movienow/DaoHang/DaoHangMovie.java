/*
 * Lists films for one category in a three-column grid, with filter header rows, then film rows,
 * then one footer row. initView reads the category at index from the "data" array of the assets
 * file "movie_json.txt". initData fills movieChoose with that category's default filters and asks
 * DHMovieModel for page 1, and results come back through the MovieCallback methods. The first
 * result builds the adapter, and later pages are appended. Reaching or tapping the footer removes
 * it and requests page + 1. A filter change sets page to 1 and requests again with true as the
 * second argument. page, movieChoose and adapter are shared by all these paths.
 */
package com.cynotro.movienow.DaoHang;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseFragment;
import com.jalrevio.movienow.bean.MovieChoose;
import com.jalrevio.movienow.bean.MovieRecommends;
import com.jalrevio.movienow.model.DHMovieModel;
import com.jalrevio.movienow.ui.daoHang.MovieCallback;
import com.cynotro.movienow.DaoHang.adapter.MovieAdapter;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.FileUtils;
import com.cynotro.movienow.Util.Helper;
import com.jalrevio.movienow.util.LoadingDialog;
import com.cynotro.movienow.Util.SearchUtil;
import com.jalrevio.movienow.util.ToastMgr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DaoHangMovie extends BaseFragment implements MovieCallback {
    private JSONObject movieJson;//从assets读取的当前分类json对象
    private LoadingDialog loadingDialog;
    private RecyclerView recyclerView;
    private MovieAdapter adapter;
    /**
     * Rises by one per load-more request, is stepped back by onFailure and is reset to 1 by a
     * filter change.
     */
    private int page = 1;
    private DHMovieModel model;
    private MovieChoose movieChoose;//选择电影分类的对象
    /**
     * Last visible adapter position, refreshed in onScrolled and compared with the item count when
     * scrolling stops.
     */
    private int scrollPosition = 0;
    private GridLayoutManager layoutManager;
    /**
     * Position of the category in the assets "data" array; initView reads it again from the
     * arguments.
     */
    private int index = 0;
    /**
     * Held in a field so initView can attach the same listener to a rebuilt RecyclerView.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Also stores the index in the arguments Bundle, because initView reads it from there; returns
     * this so it can be chained after the constructor.
     */
    public DaoHangMovie setIndex(int i) {
        index = i;
        Bundle args = new Bundle();
        args.putInt("index", i);
        setArguments(args);
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_result_movie;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.result_movie_recy);
        layoutManager = new GridLayoutManager(getContext(), 3);
        // Rows of view type 1 take one of three columns, and any other type fills the whole row.
        // If the adapter is still null, the exception is caught and 1 is returned.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                try {
                    if (adapter.getItemViewType(position) != 1)
                        spanSize = 3;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return spanSize;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // A rebuilt view shows the films and filters already chosen, as initData runs only once.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            recyclerView.setOnScrollListener(scrollListener);
        }
        model = new DHMovieModel();
        loadingDialog = new LoadingDialog(getContext(), false);
        //1获取文件内容
        String stringData = FileUtils.getAssetsString("movie_json.txt", getContext());
        //2.截取字符串
        index = getArguments().getInt("index");
        try {
            // On a JSONException movieJson keeps its previous value, which is null on the first
            // pass.
            movieJson = new JSONObject(stringData).getJSONArray("data").getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Created only once, so filters chosen earlier survive a view rebuild.
        if (movieChoose == null) {
            movieChoose = new MovieChoose();
        }
    }

    @Override
    protected void initData() {
        try {
            movieChoose.setTitle(movieJson.getString("title"));
            movieChoose.setUrl(movieJson.getString("url"));
            // Only the text before the first '&' becomes the default, so "a&b" gives "a"; text
            // without '&' is kept whole.
            movieChoose.setArea_url(movieJson.getString("area_url").split("&")[0]);
            // An empty class_url becomes "4", "zongyi" becomes "3", and any other value takes its
            // part before the first '&'.
            if (movieJson.getString("class_url").equals(""))
                movieChoose.setClass_url("4");
            else if (movieJson.getString("class_url").equals("zongyi"))
                movieChoose.setClass_url("3");
            else
                movieChoose.setClass_url(movieJson.getString("class_url").split("&")[0]);
            movieChoose.setYear_url(movieJson.getString("year_url").split("&")[0]);
            // Dismissed again in onComplete.
            loadingDialog.getInstance(getContext()).show();

            //请求获取数据
            model.get(page, false, movieChoose, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //创建一个footer的index数据
    public MovieRecommends createFooter() {
        // Only the type is set; onFailure looks for this type on the last item.
        MovieRecommends movieRecommends = new MovieRecommends();
        movieRecommends.setType("footer");
        return movieRecommends;
    }



    /**
     * Empty text only shows a toast; any other text opens the search screen.
     */
    public void search(String content) {
        if (content.equals("")) {
            ToastMgr.toastShortCenter(getContext(), "都没有输入怎么搜索啊-_-");
        } else
            SearchUtil.goToSearchActivity(getContext(), content);
    }


    /**
     * Removes every item after the last header row. It walks backward so the remaining indices stay
     * valid, and keeps the two or three header rows.
     */
    @Override
    public void onMoviesLoaded(List<MovieRecommends> list) {
        //清空头部以外的所有数据
        for (int i = adapter.getItems().size() - 1; i >= 0 && !"header".equals(adapter.getItems().get(i).getType()); i--) {
            adapter.getItems().remove(i);
        }
        adapter.notifyDataSetChanged();
        //追加所有新增的数据
        for (int i = 0; i < list.size(); i++) {
            adapter.getItems().add(list.get(i));
        }
        //加入footer
        adapter.getItems().add(createFooter());
        adapter.notifyDataSetChanged();
    }

    //追加请求到的相关的电影数据
    public void appendMovies(List<MovieRecommends> list) {
        // The first result builds the adapter with headers. Later ones append after the remaining
        // rows and end with a new footer, because each load-more removed the old footer first.
        if (adapter == null) {
            initAdapter(list);
        } else {
            for (int i = 0; i < list.size(); i++)
                adapter.getItems().add(list.get(i));
            adapter.getItems().add(createFooter());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(List<MovieRecommends> list) {
        appendMovies(list);
    }

    @Override
    public void onFailure(String msg) {
        // A next page that failed puts back the footer taken off for it, so it can be asked for again.
        if (adapter != null && !"footer".equals(adapter.getItems().get(adapter.getItems().size() - 1).getType())) {
            // If page 3 fails, page goes back to 2, so the next load-more asks for page 3 again.
            // If the adapter was never built, nothing is restored.
            page -= 1;
            adapter.getItems().add(createFooter());
            adapter.notifyItemInserted(adapter.getItems().size() - 1);
        }
        DebugUtil.showErrorMsg(getActivity().getCurrentFocus(), getContext(), msg);
    }

    @Override
    public void onError(String msg) {
        // Unlike onFailure, this restores neither the footer nor the page number.
        DebugUtil.showErrorMsg(getActivity().getCurrentFocus(), getContext(), msg);
    }

    @Override
    public void onComplete() {
        loadingDialog.getInstance(getContext()).dismiss();
    }


    //定义工具方法,创建头部所有的标题headers
    public List<MovieRecommends> createHeaders() {
        // The class header is added only when class_name is non-empty, so there are two or three
        // headers. Each header's desc ("class", "area" or "year") is the value onFilterSelected
        // switches on. A JSONException stops the building and returns the rows made so far.
        List<MovieRecommends> movieRecommendsList = new ArrayList<>();
        try {
            if (!movieJson.getString("class_name").equals("")) {
                MovieRecommends movieRecommends = new MovieRecommends();
                movieRecommends.setType("header");
                movieRecommends.setTitle(movieJson.getString("class_name"));
                movieRecommends.setUrl(movieJson.getString("class_url"));
                movieRecommends.setDesc("class");
                movieRecommendsList.add(movieRecommends);
            }
            MovieRecommends movieRecommends = new MovieRecommends();
            movieRecommends.setType("header");
            movieRecommends.setTitle(movieJson.getString("area_name"));
            movieRecommends.setUrl(movieJson.getString("area_url"));
            movieRecommends.setDesc("area");
            movieRecommendsList.add(movieRecommends);
            //定义年份头部
            MovieRecommends movieRecomm = new MovieRecommends();
            movieRecomm.setType("header");
            movieRecomm.setDesc("year");
            movieRecomm.setTitle(movieJson.getString("year_name"));
            movieRecomm.setUrl(movieJson.getString("year_url"));
            movieRecommendsList.add(movieRecomm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return movieRecommendsList;
    }

    //初始化适配器
    public void initAdapter(List<MovieRecommends> list) {
        // The order is headers, then films, then one footer, which the onMoviesLoaded loop and the
        // onFailure check both rely on.
        List<MovieRecommends> movieRecommendsList = createHeaders();
        //追加请求到的列表数据
        for (int i = 0; i < list.size(); i++) {
            movieRecommendsList.add(list.get(i));
        }
        // 在结尾创建footer对象,并追加footer
        movieRecommendsList.add(createFooter());
        //创建适配器
        adapter = new MovieAdapter(getContext(), movieRecommendsList);
        //设置列表项事件的监听
        adapter.setOnItemListener(new MovieAdapter.OnMovieItemListener() {
            @Override
            public void onClick(View view, int position) {
                //传递title数据给搜索页面
                String title = adapter.getItems().get(position).getTitle();
                search(title);
            }

            @Override
            public void onLoadMore(View view, int position) {
                //手动点击加载更多数据
                adapter.getItems().remove(adapter.getItems().size() - 1);
                adapter.notifyItemRemoved(adapter.getItems().size());
                page += 1;
                loadingDialog.getInstance(getContext()).show();
                //请求获取数据
                model.get(page, false, movieChoose, DaoHangMovie.this);
            }

            @Override
            public void onLongClick(View view, int position) {
                //长按复制文字到剪切板
                Helper.copyToClipboard(getContext(), adapter.getItems().get(position).getTitle());
                ToastMgr.toastShortCenter(getContext(), "已复制片名");
            }

            @Override
            public void onFilterSelected(View view, String url, String desc) {
                //设置筛选条件
                switch (desc) {
                    case "class":
                        movieChoose.setClass_url(url);
                        break;
                    case "area":
                        movieChoose.setArea_url(url);
                        break;
                    case "year":
                        movieChoose.setYear_url(url);
                        break;
                    default:
                        break;
                }
                //重置page页
                page = 1;
                loadingDialog.getInstance(getContext()).show();
                //加载数据
                model.get(page, true, movieChoose, DaoHangMovie.this);
            }
        });
        //给recycleview设置适配器
        recyclerView.setAdapter(adapter);
        //给DHfragment添加滑动事件,当滑动到底部时,自动加载更多数据
        recyclerView.setOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling stops with the last row visible, e.g. scrollPosition
                // 23 with 24 items. It then removes the footer and requests the next page, the
                // same way onLoadMore does.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && scrollPosition + 1 == adapter.getItemCount()) {//滑动到了最底部
                    //取消最后一个加载更多的item,开始加载数据
                    adapter.getItems().remove(adapter.getItems().size() - 1);
                    adapter.notifyItemRemoved(adapter.getItems().size());
                    page += 1;
                    loadingDialog.getInstance(getContext()).show();
                    //请求获取数据
                    model.get(page, false, movieChoose, DaoHangMovie.this);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll step, so onScrollStateChanged sees the position from the
                // final step.
                scrollPosition = layoutManager.findLastVisibleItemPosition();
            }
        });


    }
}
