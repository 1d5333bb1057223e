/*
 * Background service that a client binds to and then drives through the returned binder. Binding
 * registers it on the event bus and starts a worker thread. That thread starts a
 * download-detection consumer, refreshes the download list, clears the web cache, rebuilds the
 * seed table, backs up sources and web lists, removes interrupted downloads and prunes old logs.
 * Download requests arrive as bus events on the main thread and are queued for the consumer
 * thread. The update and rule checks fetch JSON over HTTP and report results through listeners set
 * with the chained setters, which stay null until a client sets them.
 */
package com.jalrevio.movienow.ui.home;

import lib.net.http.HttpUtil;
import lib.net.http.JsonResponseHandler;
import lib.net.http.RequestParams;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jalrevio.movienow.App;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.DowningMovie;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.core.player.PlayUrlChecker;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.greendao.SearchHistoryDao;
import com.jalrevio.movienow.ui.event.AppDownloadTaskEvent;
import com.jalrevio.movienow.ui.event.CheckRuleEvent;
import com.jalrevio.movienow.ui.event.DialogEvent;
import com.jalrevio.movienow.ui.event.HomeMsgEvent;
import com.jalrevio.movienow.ui.event.ShowToastMessageEvent;
import com.jalrevio.movienow.ui.searchV2.MovieSourceManager;
import com.jalrevio.movienow.ui.setting.download.DownloadConfig;
import com.jalrevio.movienow.ui.setting.download.DownCenterManager;
import com.jalrevio.movienow.ui.setting.entity.DownloadTask;
import com.jalrevio.movienow.ui.setting.entity.VideoInfo;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.FileUtils;
import com.jalrevio.movienow.util.Helper;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainService extends Service {

    /**
     * Receives the results of updateApp; it stays null until setUpdateListener is called, and
     * every use checks for null first.
     */
    private AppUpdateListener updateListener;
    private ToastListener toastListener;
    private ErrorListener errorListener;
    /**
     * Unbounded hand-off queue: addDownload on the main thread puts movies in, and the detect
     * thread blocks in take() until one arrives.
     */
    private LinkedBlockingQueue<DowningMovie> queue = new LinkedBlockingQueue<>();
    /**
     * Written by the detection callback just before the task is handed to the download manager; it
     * holds only the most recent task.
     */
    private DownloadTask downloadTask;
    /**
     * Kept so that onDestroy can interrupt the consumer loop.
     */
    private Thread detectThread;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // onBind can run more than once, and registering the same subscriber twice would throw, so
        // registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Log.w("调用调用", "onBind: ");
        initQk();
        // Startup work does file and database I/O, so it runs on its own thread and is never
        // awaited; onBind returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doWorkBackground();
            }
        }).start();
        return new Binder();
    }

    /**
     * Gives the bound client direct access to this service, so it can set listeners and call
     * updateApp or getRulesMsg.
     */
    public class Binder extends android.os.Binder {
        public MainService getMyService() {
            return MainService.this;
        }
    }

    /**
     * Runs the startup steps one after another. The last four each have their own try, so a
     * failure in one step still lets the later steps run. The steps before them have no such
     * guard.
     */
    private void doWorkBackground() {
        // Started first, so that download events arriving while the slower steps run are already
        // consumed.
        startDetectThread();

        DownCenterManager.getInstance().startRefreshListDataThread();

        clearCache();

        updateSql();

        try {
            backupSources();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            backupWebs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            deleteDownloadTemp();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            clearLogAndNotify();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loops forever, taking one queued movie at a time and handing its URL and title to
     * PlayUrlChecker. A download task is created only from the onSuccess callback. If no success
     * is reported, nothing is added and no message is shown here.
     */
    private void startDetectThread() {
        detectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final DowningMovie movie = queue.take();
                        PlayUrlChecker.check(movie.getUrl(), movie.getTitle(), new PlayUrlChecker.ParseCallback() {
                            @Override
                            public void onSuccess(VideoInfo info) {
                                // The task type is "video/m3u8" only when the detected format
                                // name equals it exactly. Any other format becomes "normal".
                                downloadTask = new DownloadTask(DownloadConfig.newTaskId(), info.getFileName(), "video/m3u8".equals(info.getVideoFormat().getName()) ? "video/m3u8" : "normal", info.getVideoFormat().getName(), info.getUrl(), info.getSourcePageUrl(), info.getSourcePageTitle(), info.getSize());
                                // Runtime storage permission exists only from API 23 (M). Below
                                // that, the task is added without the check.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        EventBus.getDefault().post(new ShowToastMessageEvent("没有存储权限，无法下载" + info.getSourcePageTitle()));
                                        return;
                                    }
                                }
                                App.downloadManager.addTask(downloadTask);
                            }
                        });
                    } catch (InterruptedException e) {
                        // take() throws here once onDestroy interrupts the thread, and returning
                        // ends the loop.
                        e.printStackTrace();
                        // 服务销毁时中断，结束线程
                        return;
                    }
                }
            }
        });
        detectThread.start();
    }

    /**
     * The folder CrashHandler writes its logs to and clearLogAndNotify prunes.
     */
    public static File getLogDir() {
        // The path is built on the external storage root, so it depends on external storage being
        // present.
        String rootDir = Environment.getExternalStorageDirectory() + File.separator + "FangYuan";
        String logPath = rootDir + File.separator + "logs";
        return new File(logPath);
    }

    /**
     * Keeps the three most recently modified log files and deletes the rest. Example: with 5 files
     * sorted newest first, index 3 is deleted and removed twice, because i-- keeps i at 3 while
     * the list shrinks to 3.
     */
    private void clearLogAndNotify() {
        File logFile = getLogDir();
        if (!logFile.exists()) {
            logFile.mkdirs();
        }
        File[] files = logFile.listFiles();
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new NewestFirstComparator());
        for (int i = 3; i < list.size(); i++) {
            list.get(i).delete();
            list.remove(i);
            i--;
        }
    }

    // 删除没下载完整的中断的下载文件
    private void deleteDownloadTemp() {
        // The directory is the download root the download code writes to. Only its top level is
        // scanned, and matching directories are removed recursively.
        String rootDir = App.appConfig.rootPath;
        // The root is created first, so listing it afterwards finds an existing directory.
        File rootPath = new File(rootDir);
        if (!rootPath.exists()) {
            rootPath.mkdirs();
        }
        File[] files = rootPath.listFiles();
        for (int i = 0; i < files.length; i++) {
            // Only names ending in .temp or .download are deleted; finished files in the same
            // folder stay.
            if (files[i].getName().endsWith(".temp") || files[i].getName().endsWith(".download")) {
                try {
                    deleteFile(files[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes depth-first, because a directory can only be removed once its children are gone.
     */
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                this.deleteFile(files[i]);  // 递归删除目录中的子目录下
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The web list is backed up only when the stored text is non-empty and contains no "@";
     * otherwise no backup is made for it on this run.
     */
    private void backupWebs() {
        if (FileUtils.exist(getContext(), "webList.txt")) {
            try {
                String webList = FileUtils.read(getContext(), "webList.txt");
                if (!TextUtils.isEmpty(webList) && !webList.contains("@")) {
                    backup("webs", webList.getBytes());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread, so the offer waits at most 10 seconds instead of blocking
     * indefinitely. The toast names the title up to its first "$". Example: "Movie$Episode 3"
     * shows "Movie", while a title without "$" is shown whole.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addDownload(AppDownloadTaskEvent event) {
        try {
            queue.offer(event.getVideoInfo(), 10, TimeUnit.SECONDS);
            String[] arr = event.getVideoInfo().getTitle().split("\\$");
            String name = event.getVideoInfo().getTitle();
            if (arr.length > 1) {
                name = arr[0];
            }
            EventBus.getDefault().post(new ShowToastMessageEvent(name + "已加入下载队列"));
        } catch (InterruptedException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ShowToastMessageEvent(event.getVideoInfo().getTitle() + "添加下载失败：" + e.toString()));
        }
    }

    /**
     * The whole source list is serialized to JSON bytes under the "source" prefix, so it follows
     * backup's 72-hour rule.
     */
    private void backupSources() {
        backup("source", JSON.toJSONBytes(MovieSourceManager.getInstance().getSources()));
    }

    /**
     * Keeps at most one backup per prefix by deleting every matching file except the newest. A new
     * file is written only if that newest file's timestamp is older than 72 hours or cannot be
     * parsed, or when no earlier file with this prefix exists.
     */
    private void backup(String fileName, byte[] bytes) {
        // The same timestamp is used for the age check and as the last part of the new file name.
        // That keeps the number parsed on a later run equal to the write time.
        long time = System.currentTimeMillis();
        String dirPath = Environment.getExternalStorageDirectory() + File.separator + "FangYuan" + File.separator + "backup";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] files = file.listFiles();
        boolean needBackup = false;
        // Wrapped in an ArrayList because Arrays.asList is fixed-size and the loops below remove
        // entries.
        List<File> list = new ArrayList<>(Arrays.asList(files));
        // 只保留以该前缀开头的备份文件
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getName().startsWith(fileName)) {
                list.remove(i);
                i--;
            }
        }
        Collections.sort(list, new NewestFirstComparator());
        for (int i = 1; i < list.size(); i++) {
            list.get(i).delete();
            list.remove(i);
            i--;
        }

        if (list.size() > 0) {
            File targetFile = list.get(0);
            // Names are written as prefix_yyyy_MM_dd_millis.json, so after ".json" is stripped and
            // the name is split on "_", the last part is the epoch millis.
            String[] parts = targetFile.getName().replace(".json", "").split("_");

            if (parts.length < 1) {
                needBackup = true;
            }

            try {
                long lastTime = Long.parseLong(parts[parts.length - 1]);
                // 72 hours is 259,200,000 ms, which fits in an int. Example: a backup written 80
                // hours ago is older than that limit, so a new one is written.
                if (time - lastTime > 72 * 60 * 60 * 1000) {
                    needBackup = true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                needBackup = true;
            }
        }
        // A fresh file is written either when no earlier backup exists or when the newest one is
        // stale or unreadable.
        if (!needBackup && list.size() > 0) return;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        String newFileName = fileName + "_" + dateFormat.format(new Date()) + "_" + time + ".json";

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dirPath + File.separator + newFileName);
            try {
                fos.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The search-history table is created only if it does not exist. When the stored
     * update_version is below 10, the seed table is dropped, recreated and refilled from the
     * bundled asset.
     */
    private void updateSql() {
        // 创建表
        SearchHistoryDao.createTable(EntityManager.getInstance().getSearchHistoryDao().getDatabase(), true);
        // 检查数据库是否需要更新
        if ((int) PreferenceMgr.get(getContext(), "update_version", 0) < 10) {
            // 数据需要更新了
            if (toastListener != null) {
                toastListener.showToast("正在更新数据");
            }
            MovieInfoDao infoDao = EntityManager.getInstance().getMovieInfoDao();
            try {
                // Dropping first discards every existing row, so the inserts below start from an
                // empty table.
                MovieInfoDao.dropTable(infoDao.getDatabase(), true);
                MovieInfoDao.createTable(infoDao.getDatabase(), true);

                try {
                    String superSearch = FileUtils.getAssetsString("super_search.txt", getContext());
                    JSONArray array = new JSONArray(superSearch);
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject jsonObject = array.getJSONObject(i);
                            MovieInfo info = new MovieInfo();
                            info.setTitle(jsonObject.getString("Title"));
                            info.setBaseUrl(jsonObject.getString("BaseUrl"));
                            info.setSearchUrl(jsonObject.getString("SearchUrl"));
                            info.setSearchFind(jsonObject.getString("SearchFind"));
                            info.setChapterFind(jsonObject.getString("ChapterFind"));
                            info.setMovieFind(jsonObject.getString("MovieFind"));
                            info.setForFearch(jsonObject.getBoolean("forFearch"));
                            info.setWeight(jsonObject.getInt("Weight"));
                            // An entry missing a key or holding a wrong type throws before insert,
                            // so only that entry is skipped and reported; the loop goes on.
                            infoDao.insert(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (errorListener != null) {
                                errorListener.showErr(e.toString());
                            }
                        }
                    }
                    // Stored only after the array parsed. If the asset text is not a JSON array,
                    // the version stays below 10 and the rebuild runs again on the next start.
                    PreferenceMgr.put(getContext(), "update_version", 10);
                    if (toastListener != null) {
                        toastListener.showToast("数据更新成功！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (errorListener != null) {
                        errorListener.showErr(e.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (errorListener != null) {
                    errorListener.showErr(e.toString());
                }
            }
        }
    }

    /**
     * Fetches the remote config object. Any aesKey it carries is saved, then its version is
     * compared with the installed version code. Example: installed 20, remote 21 gives
     * onSuccess(true) and hasUpdate; remote 20 gives onSuccess(false) and noUpdate, then a notice
     * check.
     */
    public void updateApp(@Nullable final Helper.updateListener listener) {
        RequestParams params = new RequestParams();
        params.addHeader("X-Bmob-Application-Id", getString(R.string.bmob_app_id));
        params.addHeader("X-Bmob-REST-API-Key", getString(R.string.bmob_app_key));
        HttpUtil.get("https://api.bmob.cn/1/classes/movienow/CYoPaaam", params, new JsonResponseHandler() {
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                if (listener != null) {
                    listener.onFailure(msg);
                }
            }

            @Override
            protected void onSuccess(com.alibaba.fastjson.JSONObject object) {
                //加密密钥
                String publicKey = object.getString("aesKey");
                if (!TextUtils.isEmpty(publicKey)) {
                    // An empty or missing key leaves the previously stored key in place.
                    PreferenceMgr.put(MainService.this.getContext(), "account", "publicKey", publicKey);
                }

                int versionCode = Helper.getVersionCode(getContext());
                int newVersion = object.getInteger("version");
                if (newVersion > versionCode) {
                    if (listener != null) {
                        listener.onSuccess(true, newVersion);
                    }
                    if (updateListener != null) {
                        updateListener.hasUpdate(object);
                    }
                } else {
                    if (listener != null) {
                        listener.onSuccess(false, newVersion);
                    }
                    if (updateListener != null) {
                        updateListener.noUpdate();
                    }
                    //未更新时，校验消息版本号
                    int noticeVersion = object.getInteger("noticeVersion");

                    // 看之前的版本是否是这个版本，免得老弹出来
                    if (noticeVersion > (int) PreferenceMgr.get(getContext(), "push", "noticeVersion", 0)) {
                        if (updateListener != null) {
                            updateListener.hasNotice(noticeVersion, object);
                        }
                    }

                }
            }
        });
    }

    /**
     * Sticky, so a CheckRuleEvent posted before registration is still delivered. It runs on the
     * posting thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void announceNewestRule(CheckRuleEvent event) {
        MsgLoader.loadRecentOneRule(getContext(), new MsgLoader.OnRulesLoadListener() {
            @Override
            public void onSuccess(List<HomeMsgEvent> o) {
                String lastObjectId = (String) PreferenceMgr.get(getContext(), "rule", "lastObjectId", "");
                // Only the first entry of the loaded list is compared against the last announced
                // id.
                String objectId = o.get(0).getObjectId();
                if (!objectId.equals(lastObjectId)) {
                    // The id is saved before the sticky post, so each rule is announced once, even
                    // to subscribers that register later.
                    PreferenceMgr.put(getContext(), "rule", "lastObjectId", objectId);
                    EventBus.getDefault().postSticky(o.get(0));
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {

            }
        });
    }

    /**
     * Shows the import dialog only when the installed version code is at least needVersion and the
     * remote version is newer than the stored one. Example: needVersion 30 with installed 25 does
     * nothing and leaves the stored version unchanged, so the dialog can appear after the app is
     * updated.
     */
    public void getRulesMsg() {
        RequestParams params = new RequestParams();
        params.addHeader("X-Bmob-Application-Id", getString(R.string.bmob_app_id));
        params.addHeader("X-Bmob-REST-API-Key", getString(R.string.bmob_app_key));
        HttpUtil.get("https://api.bmob.cn/1/classes/msg/mcKH999R", params, new JsonResponseHandler() {
            @Override
            protected void onSuccess(com.alibaba.fastjson.JSONObject object) {
                int lastVersion = (int) PreferenceMgr.get(getContext(), "rule", "msg", 0);
                int version = object.getInteger("version");
                int needVersion = object.getInteger("needVersion");
                //必须要是当前版本大于等于需要的版本，才允许导入规则，如果小于需要的版本就算了，而且不能改版本号
                if (Helper.getVersionCode(getContext()) >= needVersion) {
                    //只有版本号更大，并且当前版本大于等于需要的版本，那就说明需要导入
                    if (version > lastVersion) {
                        // The version is saved before the dialog opens, so it is not offered again
                        // whatever the user chooses.
                        PreferenceMgr.put(getContext(), "rule", "msg", version);
                        String type = object.getString("type");
                        String title = object.getString("title");
                        String url = object.getString("url");
                        DialogEvent dialogEvent = new DialogEvent("规则源导入", title + "，是否一键导入");
                        dialogEvent.setOnCancelClickListener("返回", null);
                        dialogEvent.setOnOkClickListener("导入", null);
                        dialogEvent.setDesc(type + "; " + url);
                        GlobalDialogActivity.start(getContext(), dialogEvent);
                    }
                }
            }
        });
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.w("调用调用", "onUnbind: ");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.w("调用调用", "onDestroy");
        if (detectThread != null) {
            // Interrupting makes the blocked take() throw, which ends the detect thread.
            detectThread.interrupt();
        }
        // Unregisters the subscriber that onBind registered.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The setters return this so that a client can chain them right after obtaining the service
     * from the binder.
     */
    public MainService setUpdateListener(AppUpdateListener listener) {
        this.updateListener = listener;
        return this;
    }

    public MainService setToastListener(ToastListener toastListener) {
        this.toastListener = toastListener;
        return this;
    }

    public MainService setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    /**
     * Starts QbSdk's web engine initialization with callbacks that only log the view-init result.
     */
    private void initQk() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean b) {
                //x5內核初始化完成回调
                Log.d("x5內核初始化", " onViewInitFinished is " + b);
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }


    /**
     * The first run only records the current time. Later runs clear the web cache once more than 7
     * days (604,800,000 ms) have passed since the last clear, then reset the time.
     */
    private void clearCache() {
        long lastTime = (long) PreferenceMgr.get(getContext(), "vip", "lastClearCacheTime", 0l);

        long time = System.currentTimeMillis();
        if (lastTime == 0) {
            PreferenceMgr.put(getContext(), "vip", "lastClearCacheTime", time);
        } else {
            if (time - lastTime > 7 * 24 * 60 * 60 * 1000) {
                WebViewCacheInterceptorInst.getInstance().clearCache();
                PreferenceMgr.put(getContext(), "vip", "lastClearCacheTime", time);
            }
        }
    }

    /**
     * The service is itself a Context; anonymous callbacks call this to reach it.
     */
    public Context getContext() {
        return this;
    }

    /**
     * Sorts by last-modified time, newest first, so index 0 is the file the pruning loops keep.
     */
    class NewestFirstComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            return Long.compare(file2.lastModified(), file1.lastModified());
        }
    }

    /**
     * Callbacks from updateApp: hasUpdate when the remote version is newer, otherwise noUpdate,
     * possibly followed by hasNotice.
     */
    public interface AppUpdateListener {
        void hasUpdate(com.alibaba.fastjson.JSONObject object);

        void noUpdate();

        void hasNotice(int version, com.alibaba.fastjson.JSONObject object);
    }

    /**
     * Receives the progress messages from the seed-table rebuild in updateSql.
     */
    public interface ToastListener {
        void showToast(String msg);
    }

    /**
     * Receives the message of each exception caught while the seed table is rebuilt.
     */
    public interface ErrorListener {
        void showErr(String msg);
    }

}
