/*
 * Imports video source records into the greenDAO MovieInfo table, either from a backup file path
 * or from a JSON string holding one object or an array. A dialog first asks whether records whose
 * baseUrl already exists should be replaced or skipped, and the button handlers pass that choice
 * on as the update flag. The JSON imports go through insertMovieInfo, which gives a replaced
 * record the weight of the row it replaces and gives a new record the next value of the shared
 * weight counter. After an import gets past its early-return checks, it shows a count toast and
 * calls MovieSourceManager.reset.
 */
package com.jalrevio.movienow.util;

import app.widget.dialog.tip.TipDialog;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.ui.searchV2.MovieSourceManager;
import com.jalrevio.movienow.ui.setting.util.FileUtils2;

import java.io.File;
import java.util.List;

public class BackupUtil {

    /**
     * Last weight handed to a newly added source, seeded from the source count, so with 5 sources
     * the next new record gets 6; static, so it carries over between imports.
     */
    private static int weight;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile BackupUtil instance;

    /**
     * The counter is read here only once; afterwards it changes through insertMovieInfo, or
     * through updateWeight when callers resync it.
     */
    private BackupUtil() {
        weight = MovieSourceManager.getInstance().getSourceCount();
    }

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each building one.
     */
    public static BackupUtil getInstance() {
        if (instance == null) {
            synchronized (BackupUtil.class) {
                if (instance == null) {
                    instance = new BackupUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Resets the counter to the current source count, discarding any increments made by earlier
     * imports.
     */
    public void updateWeight(){
        weight = MovieSourceManager.getInstance().getSourceCount();
    }

    /**
     * The positive button imports with update=true, replacing existing rows that have the same
     * baseUrl; the negative button imports with update=false, skipping them.
     */
    public void showBackRulesWithPath(Context context, String path) {
        new TipDialog(context).setTitle("导入视频源备份")
                .setMessage("方圆默认自动备份到FangYuan文件夹下的backup文件夹里面，source开头的文件就是视频源，导入备份是否允许导入重复的数据？更新覆盖会更新原有规则，不允许重复将不会导入重复的数据")
                .setPositiveButton("更新覆盖", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog dialog) {
                        backRulesWithPath(context, path, true);
                        dialog.dismiss();
                    }
                }).setNegativeButton("不重复", new TipDialog.OnButtonClickListener() {
            @Override
            public void onClick(TipDialog dialog) {
                backRulesWithPath(context, path, false);
                dialog.dismiss();
            }
        }).show();
    }

    public void showBackRulesWithJson(Context context, String result) {
        showBackRulesWithJson(context, result, null);
    }

    /**
     * Only the first character picks the importer, so input with leading whitespace takes the
     * clipboard branch; result must be non-null. The listener runs after dismiss and receives
     * "repeat" or "not_repeat" to match the button.
     */
    public void showBackRulesWithJson(Context context, String result, OnDismissListener onDismissListener) {
        new TipDialog(context).setTitle("温馨提示")
                .setMessage("导入视频源是否允许导入重复的数据？更新覆盖会更新原有规则，不允许重复将不会导入重复的数据")
                .setPositiveButton("更新覆盖", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog dialog) {
                        if (result.startsWith("[")) {
                            backRulesWithJsonArray(context, result, true);
                        } else if (result.startsWith("{")) {
                            backRulesWithJson(context, result, true);
                        } else {
                            Helper.copyToClipboard(context, result);
                            ToastMgr.toastShortBottomCenter(context, "格式错误，内容已复制到剪贴板");
                        }
                        dialog.dismiss();
                        if (onDismissListener != null) {
                            onDismissListener.dismiss("repeat");
                        }
                    }
                }).setNegativeButton("不重复", new TipDialog.OnButtonClickListener() {
            @Override
            public void onClick(TipDialog dialog) {
                if (result.startsWith("[")) {
                    backRulesWithJsonArray(context, result, false);
                } else if (result.startsWith("{")) {
                    backRulesWithJson(context, result, false);
                } else {
                    Helper.copyToClipboard(context, result);
                    ToastMgr.toastShortBottomCenter(context, "格式错误，内容已复制到剪贴板");
                }
                dialog.dismiss();
                if (onDismissListener != null) {
                    onDismissListener.dismiss("not_repeat");
                }
            }
        }).show();
    }

    /**
     * Unlike the JSON importers, this method inserts records directly instead of through
     * insertMovieInfo, so weights stay as parsed from the file and the counter does not advance.
     */
    private void backRulesWithPath(Context context, String path, boolean update) {
        File file = new File(path);
        if (!file.exists()) {
            ToastMgr.toastShortBottomCenter(context, "备份文件不存在！");
            return;
        }
        // Decodes the bytes with the platform default charset.
        String json = new String(FileUtils2.readBytes(path));
        int backCount = 0;
        try {
            List<MovieInfo> movieInfoList = JSON.parseArray(json, MovieInfo.class);
            // An empty array returns without a toast and without calling reset.
            if (movieInfoList.size() < 1) {
                return;
            }
            MovieInfoDao movieInfoDao = EntityManager.getInstance().getMovieInfoDao();
            try {
                // Existing rows are loaded once, so two imported records with the same new baseUrl
                // are both inserted, because neither is in this snapshot.
                List<MovieInfo> oldMovieInfoList = movieInfoDao.queryBuilder().build().list();
                for (MovieInfo mInfo : movieInfoList) {
                    boolean duplicate = false;
                    Long id = -1L;
                    for (int i = 0; i < oldMovieInfoList.size(); i++) {
                        if (mInfo.getBaseUrl().equals(oldMovieInfoList.get(i).getBaseUrl())) {
                            duplicate = true;
                            id = oldMovieInfoList.get(i).getId();
                            break;
                        }
                    }
                    // New records are always inserted; duplicates are inserted only when update is
                    // true. For example, a duplicate with update=false is skipped and not counted.
                    if (!duplicate || update) {
                        // Deleting the old row before inserting replaces it; a matched row whose
                        // id is not positive is left in place and the import is added next to it.
                        if (duplicate && id > 0) {
                            movieInfoDao.deleteByKey(id);
                        }
                        movieInfoDao.insert(mInfo);
                        backCount++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastMgr.toastShortCenter(context, "出错：" + e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastMgr.toastShortCenter(context, "导入出错：" + e.toString());
        }
        // Reached after either catch block too, so the count covers only records inserted before
        // the failure.
        ToastMgr.toastShortCenter(context, "成功导入" + backCount + "条备份数据");
        MovieSourceManager.getInstance().reset();
    }

    /**
     * Each record has its own try block, so one record that fails shows a toast and is skipped
     * while the rest are still imported.
     */
    private void backRulesWithJsonArray(Context context, String result, boolean update) {
        int backCount = 0;
        try {
            List<MovieInfo> movieInfoList = JSON.parseArray(result, MovieInfo.class);
            if (movieInfoList.size() < 1) {
                ToastMgr.toastShortCenter(context, "数据格式有误！");
                return;
            }
            MovieInfoDao movieInfoDao = EntityManager.getInstance().getMovieInfoDao();
            try {
                List<MovieInfo> oldMovieInfoList = movieInfoDao.queryBuilder().build().list();
                for (MovieInfo mInfo : movieInfoList) {
                    try {
                        if (insertMovieInfo(oldMovieInfoList, mInfo, update)) {
                            backCount++;
                        }
                    } catch (Exception e) {
                        ToastMgr.toastShortCenter(context, "导入出错：" + e.toString());
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastMgr.toastShortCenter(context, "出错：" + e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastMgr.toastShortCenter(context, "导入出错：" + e.toString());
        }
        // If update was chosen and nothing was inserted, the raw input is copied to the clipboard
        // with a share-text prefix.
        ToastMgr.toastShortCenter(context, "成功导入" + backCount + "条数据");
        if (backCount < 1&&update) {
            Helper.copyToClipboard(context, "方圆影视视频源分享，打开方圆影视APP最新版即可获取到视频源信息￥source￥" + result);
            ToastMgr.toastShortCenter(context, "已将数据复制到剪贴板");
        }
        MovieSourceManager.getInstance().reset();
    }

    /**
     * Parses one object and applies the same duplicate and weight rules as the array import
     * through insertMovieInfo.
     */
    private void backRulesWithJson(Context context, String result, boolean update) {
        int backCount = 0;
        try {
            MovieInfo movieInfo = JSON.parseObject(result, MovieInfo.class);
            MovieInfoDao movieInfoDao = EntityManager.getInstance().getMovieInfoDao();
            try {
                List<MovieInfo> oldMovieInfoList = movieInfoDao.queryBuilder().build().list();
                try {
                    if (insertMovieInfo(oldMovieInfoList, movieInfo, update)) {
                        backCount++;
                    }
                } catch (Exception e) {
                    ToastMgr.toastShortCenter(context, "导入出错：" + e.toString());
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastMgr.toastShortCenter(context, "出错：" + e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastMgr.toastShortCenter(context, "导入出错：" + e.toString());
        }
        ToastMgr.toastShortCenter(context, "成功导入" + backCount + "条数据");
        if (backCount < 1&&update) {
            Helper.copyToClipboard(context, "方圆影视视频源分享，打开方圆影视APP最新版即可获取到视频源信息￥source￥" + result);
            ToastMgr.toastShortCenter(context, "已将数据复制到剪贴板");
        }
        MovieSourceManager.getInstance().reset();
    }

    /**
     * Scans the snapshot for the first row with an equal baseUrl and returns false only for a
     * skipped duplicate. A replaced row keeps its old weight, say 3; a new record with the counter
     * at 7 gets weight 8.
     */
    private boolean insertMovieInfo(List<MovieInfo> oldMovieInfoList, MovieInfo movieInfo, boolean update) {
        boolean duplicate = false;
        Long id = -1L;
        int oldWeight = 0;
        for (int i = 0; i < oldMovieInfoList.size(); i++) {
            if (movieInfo.getBaseUrl().equals(oldMovieInfoList.get(i).getBaseUrl())) {
                duplicate = true;
                id = oldMovieInfoList.get(i).getId();
                oldWeight = oldMovieInfoList.get(i).getWeight();
                break;
            }
        }
        if (duplicate && !update) {
            return false;
        }
        // A duplicate whose stored id is not positive falls through to the else branch, so it gets
        // a new weight and no row is deleted.
        if (duplicate && id > 0) {
            movieInfo.setWeight(oldWeight);
            EntityManager.getInstance().getMovieInfoDao().deleteByKey(id);
        } else {
            weight++;
            movieInfo.setWeight(weight);
        }
        EntityManager.getInstance().getMovieInfoDao().insert(movieInfo);
        return true;
    }

    /**
     * Called once per button press after the import dialog closes.
     */
    public interface OnDismissListener {
        void dismiss(String data);
    }

}
