/*
 * Shows a grid of movie results for one entry of a bundled JSON list and loads more pages on
 * demand. The results are filtered by class, area and year. initView picks the entry at index
 * position, and initData turns that entry into a MovieChoose filter and asks DHMovieModel for page
 * 1. The model answers through this fragment's MovieCallback methods. The list is laid out as
 * header rows, then result rows, then a footer row. Removing the footer marks a page request in
 * flight, and the failure path puts it back. Header tab clicks change one filter and reload from
 * page 1.
 */
package com.jalrevio.movienow.ui.daoHang;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseFragment;
import com.jalrevio.movienow.bean.MovieChoose;
import com.jalrevio.movienow.bean.MovieRecommends;
import com.jalrevio.movienow.model.DHMovieModel;
import com.jalrevio.movienow.ui.daoHang.adapter.ResultAdapter;
import com.jalrevio.movienow.ui.searchV2.SearchLauncher;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.FileUtils;
import com.jalrevio.movienow.util.Helper;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.ToastMgr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaoHangMovie extends BaseFragment implements MovieCallback {

    private RecyclerView recyclerView;

    private ResultAdapter adapter;


    private int page = 1;//请求热门电影时候的分页

    private DHMovieModel movieModel;

    private LoadingDialog loadingDialog;

    private int lastVisible = 0; //最后一个显示

    private GridLayoutManager layoutManager;

    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Filter sent with every request; tab clicks change one of its codes, and a rebuilt view keeps
     * it.
     */
    private MovieChoose movieChoose;

    /**
     * The entry chosen by position, read again by initData and buildHeaders.
     */
    private JSONObject movieEntry;

    private int position = 0;

    /**
     * Sets the index into the asset's data array. It must be set before initView reads the entry,
     * and it returns this so calls can be chained.
     */
    public DaoHangMovie setPosition(int position) {
        this.position = position;
        return this;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.result_movie_recy);
        layoutManager = new GridLayoutManager(getContext(), 3);
        // With three columns, a row of view type 1 takes one column, so three such rows sit side
        // by side. Every other type fills the whole row, and if the lookup throws, the row gets
        // one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    int viewType = adapter.getItemViewType(position);
                    if (viewType == 1) {
                        return 1;
                    }
                    return 3;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A rebuilt view shows the list this fragment already holds and pages it the same way.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            recyclerView.setOnScrollListener(scrollListener);
        }
        movieModel = new DHMovieModel();
        loadingDialog = new LoadingDialog(getContext(), false);

        // A malformed text, or a position past the end of the data array, throws a JSONException.
        // It is caught here and leaves movieEntry as it was.
        String json = FileUtils.getAssetsString("movie_json.txt", getContext());


        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("data");
            movieEntry = array.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A rebuilt view keeps the filters the shown list was loaded with.
        if (movieChoose == null) {
            movieChoose = new MovieChoose();
        }


    }


    @Override
    protected void initData() {
        try {
            movieChoose.setTitle(movieEntry.getString("title"));
            movieChoose.setUrl(movieEntry.getString("url"));
            // Keeps only the text before the first '&', so "a&b" becomes "a"; a value without '&'
            // is kept whole.
            movieChoose.setArea_url(movieEntry.getString("area_url").split("&")[0]);
            // An empty class_url is sent as class "4" and "zongyi" as "3". Any other value gets
            // the same first-'&' cut as area and year.
            if (movieEntry.getString("class_url").equals("")) {
                movieChoose.setClass_url("4");
            } else if (movieEntry.getString("class_url").equals("zongyi")) {
                movieChoose.setClass_url("3");
            } else {
                movieChoose.setClass_url(movieEntry.getString("class_url").split("&")[0]);
            }
            movieChoose.setYear_url(movieEntry.getString("year_url").split("&")[0]);
            loadingDialog.getInstance(getContext()).show();
            // Asks for the current page with false as the second argument; results, failure and
            // completion come back through this fragment's MovieCallback methods.
            movieModel.get(page, false, movieChoose, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a row whose only set field is the type "footer". It is kept last in the list and
     * loads the next page when clicked or scrolled to.
     */
    public MovieRecommends createFooter() {
        MovieRecommends recommends = new MovieRecommends();
        recommends.setType("footer");
        return recommends;
    }


    /**
     * Searches the given title, or shows a toast instead when the title is empty.
     */
    public void search(String key) {
        if (key.equals("")) {
            ToastMgr.toastShortCenter(getContext(), "都没有输入怎么搜索啊-_-");
        } else {
            SearchLauncher.startSearch(getContext(), key);
        }
    }


    //MovieCallback - onSuccess
    @Override
    public void onSuccess(List<MovieRecommends> o) {
        // The first page builds the adapter along with its headers, and later pages are appended
        // to it.
        appendItems(o);
    }

    @Override
    public void onMoviesLoaded(List<MovieRecommends> movies) {
        // Removes items from the end back to the last header row, the old footer included in
        // what is removed. After that the new results and a fresh footer are appended.
        for (int i = adapter.getItems().size() - 1; i >= 0 && !"header".equals(adapter.getItems().get(i).getType()); i--) {
            adapter.getItems().remove(i);
        }
        adapter.notifyDataSetChanged();
        for (int j = 0; j < movies.size(); j++) {
            adapter.getItems().add(movies.get(j));
        }
        adapter.getItems().add(createFooter());
        adapter.notifyDataSetChanged();

    }


    /**
     * The scroll and footer-click paths remove the footer before asking for a page, so adding one
     * here keeps a single footer at the end.
     */
    public void appendItems(List<MovieRecommends> items) {
        if (adapter == null) {
            createAdapter(items);
        } else {
            for (int i = 0; i < items.size(); i++) {
                adapter.getItems().add(items.get(i));
            }
            adapter.getItems().add(createFooter());
            adapter.notifyDataSetChanged();
        }
    }


    //MovieCallback - onFailure
    @Override
    public void onFailure(String msg) {
        // Before any adapter exists, as when the first page fails, only the message is shown. A
        // failed reload that kept its footer leaves the list and page as they are.
        DebugUtil.showErrorMsg(recyclerView, getContext(), msg);
        // A next page that fails gets its footer and page number back, so the next scroll to the
        // end asks for the same page again.
        if (adapter != null && !"footer".equals(adapter.getItems().get(adapter.getItems().size() - 1).getType())) {
            adapter.getItems().add(createFooter());
            adapter.notifyItemInserted(adapter.getItems().size() - 1);
            page -= 1;
        }
    }

    //MovieCallback - onError
    @Override
    public void onError(String msg) {
        // Errors take the same path as failures, including the footer and page restore.
        onFailure(msg);
    }


    //MovieCallback - onComplete
    @Override
    public void onComplete() {
        // Closes the loading dialog that was shown when the request was made.
        loadingDialog.getInstance(getContext()).dismiss();
    }


    /**
     * Builds up to three header rows from movieEntry: a class header only when class_name is not
     * empty, then area and year. Each row's desc names the filter that onTabClick changes. A
     * JSONException part way through returns the headers built so far.
     */
    public List<MovieRecommends> buildHeaders() {
        List<MovieRecommends> list = new ArrayList<>();
        try {
            if (!movieEntry.getString("class_name").equals("")) {
                MovieRecommends classHeader = new MovieRecommends();
                classHeader.setType("header");
                classHeader.setTitle(movieEntry.getString("class_name"));
                classHeader.setUrl(movieEntry.getString("class_url"));
                classHeader.setDesc("class");
                list.add(classHeader);
            }
            MovieRecommends areaHeader = new MovieRecommends();
            areaHeader.setType("header");
            areaHeader.setTitle(movieEntry.getString("area_name"));
            areaHeader.setUrl(movieEntry.getString("area_url"));
            areaHeader.setDesc("area");
            list.add(areaHeader);

            MovieRecommends yearHeader = new MovieRecommends();
            yearHeader.setType("header");
            yearHeader.setDesc("year");
            yearHeader.setTitle(movieEntry.getString("year_name"));
            yearHeader.setUrl(movieEntry.getString("year_url"));
            list.add(yearHeader);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds the list as headers, then the first page, then a footer. It also wires the row,
     * footer, long-press and tab callbacks.
     */
    public void createAdapter(List<MovieRecommends> items) {
        List<MovieRecommends> list = buildHeaders();
        for (int i = 0; i < items.size(); i++) {
            list.add(items.get(i));
        }
        list.add(createFooter());
        adapter = new ResultAdapter(getContext(), list);
        adapter.setListener(new ResultAdapter.ItemListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes the full list, headers included, so it reads the tapped
                // row's own title.
                String title = adapter.getItems().get(position).getTitle();
                search(title);
            }

            @Override
            public void onFooterClick(View view, int position) {
                // After the last row is removed, the list size equals that row's old index, so
                // notifyItemRemoved(size) names the footer. For example, with 25 rows the footer
                // is at 24 and the size becomes 24.
                adapter.getItems().remove(adapter.getItems().size() - 1);
                adapter.notifyItemRemoved(adapter.getItems().size());
                // page goes up before the request, and onFailure takes it back down if that page
                // fails.
                page += 1;
                loadingDialog.getInstance(getContext()).show();
                movieModel.get(page, false, movieChoose, DaoHangMovie.this);
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                // Choice 0 copies the title, choice 1 opens the query URL from resources with the
                // title appended, and choice 2 only closes the dialog.
                String[] items = new String[]{"复制片名", "搜索豆瓣", "取消操作"};
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Helper.copyToClipboard(getContext(), adapter.getItems().get(position).getTitle());
                                        ToastMgr.toastShortCenter(getContext(), "已复制片名");
                                        break;
                                    case 1:
                                        WebLauncher.openPage(getContext(), getString(R.string.douban_query_url) + adapter.getItems().get(position).getTitle(), null);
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
                    // Widens the shown dialog to two thirds of the screen, so a width of 1080
                    // gives 720. A width of zero or less keeps the default size.
                    int w = Helper.getScreenWidth(getContext());
                    if (w > 0) {
                        params.width = w * 2 / 3;
                        dialog.getWindow().setAttributes(params);
                    }
                }
            }

            @Override
            public void onTabClick(View view, String url, String type) {
                // The header's desc decides which filter the url replaces. An unknown type changes
                // no filter but still reloads.
                switch (type) {
                    case "area":
                        movieChoose.setArea_url(url);
                        break;
                    case "year":
                        movieChoose.setYear_url(url);
                        break;
                    case "class":
                        movieChoose.setClass_url(url);
                        break;
                    default:
                        break;
                }
                // A filter change starts again from page 1 and passes true, unlike the paging
                // requests. The footer stays in place for this request.
                page = 1;
                loadingDialog.getInstance(getContext()).show();
                movieModel.get(page, true, movieChoose, DaoHangMovie.this);
            }
        });
        recyclerView.setAdapter(adapter);
        // The listener is kept in scrollListener so initView can attach it again to a rebuilt
        // view.
        recyclerView.setOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when scrolling stops with the last row, the footer, in view.
                // For example, 40 rows give a lastVisible of 39, and 39 + 1 equals the count of
                // 40. The footer removal and page step match onFooterClick.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisible + 1) == adapter.getItemCount()) {
                    adapter.getItems().remove(adapter.getItems().size() - 1);
                    adapter.notifyItemRemoved(adapter.getItems().size());
                    page += 1;
                    loadingDialog.getInstance(getContext()).show();
                    movieModel.get(page, false, movieChoose, DaoHangMovie.this);
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll so the idle check above compares against the latest
                // position.
                lastVisible = layoutManager.findLastVisibleItemPosition();
            }

        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_result_movie;
    }


}
