/*
 * Lists the stored video-source rules (MovieInfo rows) and lets the user delete them, switch each
 * one's search flag on or off, or copy one to the clipboard as a share string. processLogic loads
 * every row into movieInfos and hands that same list to MovieChooseAdapter. The adapter's
 * callbacks then change the database and the list by position, so the two must stay in step.
 * initView must run before processLogic, because processLogic attaches the adapter to the
 * RecyclerView that initView creates. New sources come back from DevAddActivity through
 * onActivityResult and are appended to the shared list.
 */
package com.cynotro.movienow.Setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.widget.dialog.tip.TipDialog;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.FileUtils;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.ShareUtil;
import com.jalrevio.movienow.util.ToastMgr;
import com.cynotro.movienow.develop.Home.DevAddActivity;
import com.cynotro.movienow.develop.Home.DevMainActivity;

import java.util.List;

public class SearchSettingActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MovieChooseAdapter movieChooseAdapter;
    private MovieInfoDao movieInfoDao;
    /**
     * Shared by the adapter and every callback below; it stays null if the query fails, and then
     * no adapter is attached.
     */
    private List<MovieInfo> movieInfos;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_movie_choose);
    }

    @Override
    protected void initView() {
        // getSupportActionBar may return null when the theme has no action bar, so the call is
        // guarded rather than allowed to crash initView.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView = findView(R.id.movie_choose_recy);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_choose, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.search_choose_how:
                showAddHelpDialog();
                break;
            case R.id.search_choose_tool:
                startActivity(new Intent(getContext(), DevMainActivity.class));
                break;
            case R.id.search_choose_add:
                // Request code 500 is never examined on return; onActivityResult reacts only to
                // the result code.
                startActivityForResult(new Intent(getContext(), DevAddActivity.class),
                        500);
                break;
        }
        // Handled items still fall through to the superclass instead of returning true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        movieInfoDao = EntityManager.getInstance().getMovieInfoDao();
        try {
            // Loads all stored sources with no filter or ordering, so list order is whatever the
            // query returns.
            movieInfos = movieInfoDao.queryBuilder().build().list();
        } catch (Exception e) {
            // On failure the error is shown as a toast and through DebugUtil, and movieInfos keeps
            // its previous value (null on first load).
            e.printStackTrace();
            ToastMgr.toastShortCenter(getContext(), "出错：" + e);
            DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), e.toString());
        }
        if (movieInfos != null) {
            movieChooseAdapter = new MovieChooseAdapter(getContext(), movieInfos);
            movieChooseAdapter.setOnItemActionListener(new MovieChooseAdapter.OnItemActionListener() {
                @Override
                public void onItemDelete(View view, final int position) {
                    new TipDialog(getContext())
                            .setTitle("温馨提示").setMessage("注意！确认删除该影视源吗？删除后无法恢复！")
                            .setPositiveButton("删除", new TipDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(TipDialog dialog) {
                                    // position is the one captured when delete was tapped; the row
                                    // is removed from the database first and then from the list,
                                    // so both lose the same entry.
                                    MovieInfo movieInfo = movieInfos.get(position);
                                    movieInfoDao.delete(movieInfo);
                                    // Removing shifts every later item down one place;
                                    // notifyDataSetChanged rebinds all rows so later taps use the
                                    // new positions.
                                    movieInfos.remove(position);
                                    movieChooseAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                    ToastMgr.toastShortCenter(getContext(), "已删除");
                                }
                            }).setNegativeButton("取消", new TipDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(TipDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                }

                @Override
                public void onItemSearchToggle(View view, int position, boolean open) {
                    // The MovieInfo object in the list is changed in place and written straight to
                    // the database, so no adapter refresh is needed.
                    MovieInfo movieInfo = movieInfos.get(position);
                    movieInfo.setForFearch(open);
                    movieInfoDao.update(movieInfo);
                }

                @Override
                public void onItemShare(View view, int position) {
                    MovieInfo movieInfo = movieInfos.get(position);
                    // Only the six rule fields are copied into a separate bean, so the shared text
                    // never carries the row's other fields.
                    MovieInfoUse movieInfoUse = new MovieInfoUse();
                    movieInfoUse.setBaseUrl(movieInfo.getBaseUrl());
                    movieInfoUse.setTitle(movieInfo.getTitle());
                    movieInfoUse.setSearchFind(movieInfo.getSearchFind());
                    movieInfoUse.setChapterFind(movieInfo.getChapterFind());
                    movieInfoUse.setMovieFind(movieInfo.getMovieFind());
                    movieInfoUse.setSearchUrl(movieInfo.getSearchUrl());
                    // The shared copy always has its search flag off, whatever the local row's
                    // setting is.
                    movieInfoUse.setForFearch(false);
                    // Share text is a fixed prefix, then the ￥source￥ marker, then the bean
                    // serialised to JSON with fastjson.
                    String sharestr = "方圆影视视频源分享，打开方圆影视APP最新版即可获取到视频源信息￥source￥" + com.alibaba.fastjson.JSON.toJSONString(movieInfoUse);
                    ShareUtil.copyToClipboard(getContext(), sharestr);
                    ToastMgr.toastShortCenter(getContext(), "已经复制视频源到剪贴板");
                }
            });
            recyclerView.setAdapter(movieChooseAdapter);
            // The flag defaults to false, so the tip appears on every load until its button has
            // been pressed once.
            boolean sp = (boolean) PreferenceMgr.get(getContext(), "super_search_setting", false);
            if (!sp) showSuperSearchTip();
        }
    }

    public void showSuperSearchTip() {
        TipDialog dialog = new TipDialog(getContext());
        dialog.setTitle("温馨提示");
        dialog.setMessage(getString(R.string.super_search_setting));
        // Not cancelable, so the button is the only way to close the dialog, and that button is
        // the only place that sets the flag.
        dialog.setCancelable(false);
        dialog.setPositiveButton("已知晓", new TipDialog.OnButtonClickListener() {
            @Override
            public void onClick(TipDialog dialog) {
                PreferenceMgr.put(getContext(), "super_search_setting", true);
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200: a new source was added in DevAddActivity
        if (resultCode == 200) {
            // Expects the added source as a serializable "movieInfo" extra; it is only appended to
            // the list here, not saved.
            MovieInfo movieInfo = (MovieInfo) data.getSerializableExtra("movieInfo");
            movieInfos.add(movieInfo);
            movieChooseAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showAddHelpDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.search_setting_howadd, null);
        TextView textView = view.findViewById(R.id.get_html_txt);
        String s = FileUtils.getAssetsString("search_addhow.txt", getContext());
        // Each "%%" marker in the asset text becomes a blank line between paragraphs.
        textView.setText(s.replace("%%", "\n\n"));
        new AlertDialog.Builder(getContext())
                .setTitle("视频源规则").setIcon(R.mipmap.ic_launcher).setView(view)
                .setCancelable(true).setPositiveButton("知道了",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }
}
