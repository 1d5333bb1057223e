/*
 * Lets the user manage video sources in one screen. The user can list them, filter them by title,
 * reorder them by long-press drag or pin to top, open them in DevAddActivity, delete them, and
 * copy them as share text. movieInfos is the list the adapter shows; it holds either every source
 * from MovieSourceManager or the subset whose title contains the search text. A new order is saved
 * by saveWeights, which writes descending weights for the whole list to the database and then
 * resets the manager. Because a filtered list is not the full order, a drag made while searching
 * is dropped, and pinning rebuilds the full list first. Clearing the search text reloads the full
 * list through the TextWatcher.
 */
package com.jalrevio.movienow.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.core.develop.Home.DevAddActivity;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.ui.event.OnRulesUpdatedEvent;
import com.jalrevio.movienow.ui.searchV2.MovieSourceManager;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.ShareUtil;
import com.jalrevio.movienow.util.ToastMgr;
import app.widget.dialog.tip.TipDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchSettingActivity extends BaseActivity {

    /**
     * Holds the same list object as movieInfos, so every change to that list must be followed by a
     * notify call on this adapter.
     */
    private SearchChooseAdapter adapter;
    private RecyclerView recyclerView;
    //视频源列表
    private List<MovieInfoUse> movieInfos = new ArrayList<>();
    private MovieInfoDao movieInfoDao;

    //输入字数
    private TextView inputCount;
    private EditText searchEdit;
    private ImageView clearButton;

    /**
     * Read only in initView, so a change to the setting applies once the screen is opened again.
     * When true, a delete also copies the removed source's share text.
     */
    private boolean developerMode;

    /**
     * 供 EditText 的 TextWatcher 内部屏蔽搜索功能使用，以便获得所选源（用于排序）
     */
    private boolean suppressSearch = false;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_setting);
    }

    @Override
    protected void initView() {

        // getSupportActionBar returns null when the theme has no action bar; the exception this
        // causes is only logged, and the screen runs without the up button.
        try {
            //工具栏左边关闭按钮
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView = findView(R.id.movie_choose_recy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        //拖动排序
        itemTouchHelper.attachToRecyclerView(recyclerView);

        clearButton = findView(R.id.search_clear_first);
        searchEdit = findView(R.id.search_edit_first);
        inputCount = findView(R.id.input_count);
        //搜索框输入内容
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence input, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While filterMovies is running, text callbacks return at once, so a text change
                // made there cannot start another filter.
                if (suppressSearch) {
                    return;
                }
                //开始搜索
                filterMovies(s.toString());
            }
        });
        //清空搜索框
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which calls filterMovies with an empty
                // keyword and restores the full list.
                searchEdit.setText("");
            }
        });

        developerMode = (boolean) PreferenceMgr.get(getContext(), "vip", "developerMode", false);

        // Registration is guarded so that running initView again does not register twice;
        // onDestroy undoes it with the same argument.
        if (!EventBus.getDefault().isRegistered(getContext())) {
            EventBus.getDefault().register(getContext());
        }
    }

    /**
     * 该 Activity 中的搜索框搜索功能
     */
    private void filterMovies(String keyword) {
        //屏蔽 keyword 监听，以便进行 Adapter 刷新，从而获得搜索结果用于排序
        suppressSearch = true;
        // An empty keyword skips matching and reloads every source, which gives the same result as
        // matching, since every title contains the empty string.
        if (TextUtils.isEmpty(keyword)) {
            //设置成修改后的源
            movieInfos.clear();
            movieInfos.addAll(MovieSourceManager.getInstance().getSources());
            inputCount.setText("" + movieInfos.size());
            adapter.notifyDataSetChanged();
            suppressSearch = false;//恢复监听
            return;
        }

        List<MovieInfoUse> sources = MovieSourceManager.getInstance().getSources();
        movieInfos.clear();
        for (int i = 0; i < sources.size(); i++) {
            // The match is a case-sensitive substring test. For example, "TV" keeps "Best TV" but
            // not "best tv".
            if (sources.get(i).getTitle().contains(keyword)) {
                movieInfos.add(sources.get(i));
            }
        }
        inputCount.setText("" + movieInfos.size());
        // Needs the adapter that setupAdapter creates, so the search box must not change before
        // processLogic has run.
        adapter.notifyDataSetChanged();
        suppressSearch = false;
    }

    /**
     * 顶部菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_choose, menu);
        return true;
    }

    /**
     * 工具栏点击
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled case breaks out of the switch and still reaches super.onOptionsItemSelected
        // below.
        switch (item.getItemId()) {
            case android.R.id.home://返回键
                finish();
                break;
            case R.id.search_choose_add://添加
                // Opens the editor with no "movieInfo" extra, unlike onItemEdit, which passes the
                // row as JSON.
                startActivityForResult(new Intent(getContext(), DevAddActivity.class), 500);
                break;
            case R.id.search_choose_how://怎么用
                WebLauncher.openPage(getContext(), getString(R.string.rule_how_url), null);
                break;
            case R.id.search_choose_tool://小工具
                WebLauncher.openPage(getContext(), getString(R.string.search_how_url), null);
                break;
            case R.id.search_choose_swap://排序
                ToastMgr.toastShortBottomCenter(getContext(), "长按调整顺序哦(⊙o⊙)");
                break;
            case R.id.search_choose_share://一键分享
                // Serialises every source from the manager, not only the filtered rows on screen.
                // The JSON is appended after a fixed prefix that ends in the ￥source￥ marker.
                String json = JSON.toJSONString(MovieSourceManager.getInstance().getSources());
                String ret = "方圆影视视频源分享，打开方圆影视APP最新版即可获取到视频源信息￥source￥" + json;
                ShareUtil.copyToClipboard(getContext(), ret);
                ToastMgr.toastShortBottomCenter(getContext(), "已经复制全部视频源到剪贴板");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

        // The DAO is set here, before the adapter exists, so no delete or saveWeights can run
        // without it.
        movieInfoDao = EntityManager.getInstance().getMovieInfoDao();
        //已经排序的
        movieInfos.addAll(MovieSourceManager.getInstance().getSources());
        //初始化适配器
        setupAdapter();
        // setupAdapter must run before this line, because recyclerView would otherwise get a null
        // adapter.
        recyclerView.setAdapter(adapter);

        //显示版本功能提示
        showTipDialog();
    }

    /**
     * 初始化适配器
     */
    private void setupAdapter() {

        adapter = new SearchChooseAdapter(getContext(), movieInfos);
        inputCount.setText("" + movieInfos.size());
        adapter.setActionListener(new SearchChooseAdapter.ItemActionListener() {
            @Override
            public void onItemDelete(View itemView, final int position) {

                TipDialog dialog = new TipDialog(getContext());
                dialog.setTitle("温馨提示")
                        .setMessage("注意！确认删除该影视源吗？删除后无法恢复！")
                        .setPositiveButton("删除", new TipDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(TipDialog dialog) {
                                MovieInfoUse movieInfo = movieInfos.get(position);
                                //删除
                                movieInfoDao.deleteByKey(movieInfo.getId());
                                MovieSourceManager.getInstance().reset();
                                //刷新界面
                                if (!TextUtils.isEmpty(searchEdit.getText())) {
                                    //刷新界面
                                    searchEdit.setText("");//调用搜索并刷新
                                } else {
                                    //设置成修改后的源
                                    movieInfos.clear();
                                    movieInfos.addAll(MovieSourceManager.getInstance().getSources());
                                    inputCount.setText("" + movieInfos.size());
                                    adapter.notifyDataSetChanged();
                                }

                                dialog.dismiss();

                                //开发者模式下删除同时复制到剪贴板
                                if (developerMode) {
                                    // movieInfo was taken before the delete, so it can still be
                                    // serialised after its database row is gone.
                                    String json = JSON.toJSONString(movieInfo);
                                    String ret = "方圆影视视频源分享，打开方圆影视APP最新版即可获取到视频源信息￥source￥" + json;
                                    ShareUtil.copyToClipboard(getContext(), ret);
                                    ToastMgr.toastShortBottomCenter(getContext(), "已删除，并复制到剪贴板");
                                } else {
                                    ToastMgr.toastShortBottomCenter(getContext(), "已删除");
                                }
                            }
                        })
                        .setNegativeButton("取消", new TipDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(TipDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }

            @Override
            public void onItemEdit(View itemView, int position) {
                // If serialisation fails, the error message is shown as a toast and the editor is
                // not opened.
                MovieInfoUse movieInfo = movieInfos.get(position);
                try {
                    String json = JSON.toJSONString(movieInfo);
                    Intent intent = new Intent(getContext(), DevAddActivity.class);
                    intent.putExtra("movieInfo", json);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastMgr.toastShortBottomCenter(getContext(), e.getMessage());
                }
            }

            @Override
            public void onItemShare(View itemView, int position) {
                MovieInfoUse movieInfo = movieInfos.get(position);
                String json = JSON.toJSONString(movieInfo);
                String ret = "方圆影视视频源分享，打开方圆影视APP最新版即可获取到视频源信息￥source￥" + json;
                ShareUtil.copyToClipboard(getContext(), ret);
                ToastMgr.toastShortBottomCenter(getContext(), "已经复制视频源到剪贴板");
            }

            @Override
            public void onItemTop(final int position, boolean fromPlay) {

                //取出要置顶的源
                MovieInfoUse topSource = movieInfos.remove(position);
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    //置顶
                    movieInfos.clear();
                    movieInfos.addAll(MovieSourceManager.getInstance().getSources());
                    //删除原先的
                    for (int i = 0; i < movieInfos.size(); i++) {
                        MovieInfoUse movieInfo = movieInfos.get(i);
                        if (movieInfo.getId().equals(topSource.getId())) {
                            movieInfos.remove(i);
                            break;
                        }
                    }
                    // Example: full order A,B,C,D with a search showing only C. Pinning C gives
                    // C,A,B,D, which saveWeights stores as weights 4,3,2,1.
                    movieInfos.add(0, topSource);
                    saveWeights();

                    // The text is cleared after saving, so filterMovies reloads the full list in
                    // its new order.
                    searchEdit.setText("");// 调用搜索并刷新
                } else {
                    // With no filter, the list is the full order. For example, pinning position 2
                    // of A,B,C gives C,A,B.
                    movieInfos.add(0, topSource);
                    adapter.notifyDataSetChanged();
                    inputCount.setText("" + movieInfos.size());
                    saveWeights(); //保存权值
                }
                ToastMgr.toastShortBottomCenter(getContext(), "已将" + topSource.getTitle() + "置顶");
            }
        });
    }


    //拖动列表
    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            // 根据不同的LayoutManeger获取支持的滑动方向
            int dragFlags = 0;

            // 支持上下左右的拖动
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // initView installs a LinearLayoutManager, so only the up and down branch applies
                // on this screen.
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }

            // Swipe flags are 0, which turns swiping off, so onSwiped never receives a call that
            // needs work.
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

            // 调用Adapter.notifyItemMoved(int, int)方法
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            // Moves the item by adjacent swaps so the items in between shift one step. For
            // example, moving from 1 to 3 in A,B,C,D swaps (1,2) and then (2,3), giving A,C,D,B.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(movieInfos, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(movieInfos, i, i - 1);
                }
            }
            // The move changes only the in-memory order; saving waits until clearView, when the
            // drag ends.
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Fires when a drag starts. The highlight set here is removed in clearView.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // 不在闲置状态,拖拽状态下背景颜色改变
                viewHolder.itemView.setBackgroundColor(getContext().getResources().getColor(R.color.gray_rice));
                try {
                    //震动
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(70);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            //拖动结束
            super.clearView(recyclerView, viewHolder);
            //背景颜色恢复
            viewHolder.itemView.setBackgroundColor(0);
            // A full refresh renumbers the titles, since each row's "n. " prefix was bound before
            // the move.
            adapter.notifyDataSetChanged();
            //搜索结果不更新
            if (!TextUtils.isEmpty(searchEdit.getText())) {
                ToastMgr.toastShortBottomCenter(getContext(), "搜索结果不支持排序，请使用置顶");
                searchEdit.setText(""); //调用搜索并刷新
            } else {
                saveWeights();
            }
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }
    });


    @Override
    protected void onDestroy() {
        // Paired with the guarded register in initView, so events stop reaching this screen once
        // it is destroyed.
        if (EventBus.getDefault().isRegistered(getContext())) {
            EventBus.getDefault().unregister(getContext());
        }
        super.onDestroy();
    }


    private void showTipDialog() {
        //显示弹窗
        int searchSettingVersion = (int) PreferenceMgr.get(getContext(), "vip", "searchSettingVersion", 1);
        int thisVersion = 3;
        // Example: on first open the stored value is 1 and 3 > 1, so 3 is written and the dialog
        // shows. On the next open, 3 > 3 fails and the method returns.
        if (thisVersion > searchSettingVersion) {
            PreferenceMgr.put(getContext(), "vip", "searchSettingVersion", thisVersion);
        } else {
            return;
        }
        TipDialog tipDialog = new TipDialog(getContext());
        tipDialog.setTitle("温馨提示");
        tipDialog.setMessage(getString(R.string.super_search_setting));
        tipDialog.setCancelable(false);
        tipDialog.setPositiveButton("我已知晓", new TipDialog.OnButtonClickListener() {
            @Override
            public void onClick(TipDialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 当规则更新时的界面刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRulesUpdated(OnRulesUpdatedEvent event) {
        // Refreshes the shown list the same way a delete does. While a search is active, clearing
        // the text reloads the full list.
        MovieSourceManager.getInstance().reset();
        //刷新界面
        if (!TextUtils.isEmpty(searchEdit.getText())) {
            searchEdit.setText("");//清空内容并刷新
        } else {
            //设置成修改后的源
            movieInfos.clear();
            movieInfos.addAll(MovieSourceManager.getInstance().getSources());
            inputCount.setText("" + movieInfos.size());
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Copies the source's fields into the entity type the DAO writes. The id ties the copy to the
     * existing database row that update replaces.
     */
    private MovieInfo toMovieInfo(MovieInfoUse movieInfoUse) {
        MovieInfo movieInfo = new MovieInfo();
        movieInfo.setId(movieInfoUse.getId());
        movieInfo.setBaseUrl(movieInfoUse.getBaseUrl());
        movieInfo.setTitle(movieInfoUse.getTitle());
        movieInfo.setSearchFind(movieInfoUse.getSearchFind());
        movieInfo.setChapterFind(movieInfoUse.getChapterFind());
        movieInfo.setMovieFind(movieInfoUse.getMovieFind());
        movieInfo.setSearchUrl(movieInfoUse.getSearchUrl());
        movieInfo.setForFearch(movieInfoUse.getForFearch());
        movieInfo.setWeight(movieInfoUse.getWeight());
        return movieInfo;
    }

    //保存权重
    private void saveWeights() {
        // Weights count down from the list size. With three sources, the first gets 3 and the last
        // gets 1, so list order becomes descending weight. Every row is written, even when its
        // weight is unchanged.
        int size = movieInfos.size();
        for (int i = 0; i < size; i++) {
            //设置新权重
            movieInfos.get(i).setWeight(size - i);
            //更新数据库
            movieInfoDao.update(toMovieInfo(movieInfos.get(i)));
        }

        //更新完数据库以后更新影视源管理
        MovieSourceManager.getInstance().reset();
    }
}
