/*
 * Keeps a shared in-memory list of the videos found in the download root folder, rebuilt by a
 * background thread about once a second. Each pass lists the root, sorts entries oldest-modified
 * first and skips names ending in ".temp". It records plain files whose type is playable, and
 * folders that hold both "index.m3u8" and "videoTitle" as HLS videos. The new list is built
 * separately, then swapped into the shared list under that list's lock, and a
 * RefreshLocalVideoListEvent is posted so readers can fetch it through getLocalVideoInfoArrayList.
 */
package com.jalrevio.movienow.ui.setting.download;

import com.jalrevio.movienow.App;
import com.jalrevio.movienow.ui.event.RefreshLocalVideoListEvent;
import com.jalrevio.movienow.ui.setting.util.FileUtils2;
import com.jalrevio.movienow.ui.setting.util.VideoTypeChecker;
import com.jalrevio.movienow.ui.setting.entity.LocalVideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

//统计整个下载目录中的视频文件
public class DownCenterManager {
    /**
     * volatile pairs with the double-checked locking in getInstance so another thread never sees a
     * partly built instance.
     */
    private static volatile DownCenterManager instance;

    /**
     * The refresh thread clears and refills this while holding the list's own lock, so code that
     * iterates it should lock on it too, or it may see the list half replaced.
     */
    private final List<LocalVideoInfo> localVideoInfoArrayList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Only the latest scanner is referenced; starting a new one interrupts this one before the
     * field is overwritten.
     */
    private Thread refreshListDataThread;

    private DownCenterManager() {
    }

    public static DownCenterManager getInstance() {
        if (instance == null) {
            synchronized (DownCenterManager.class) {
                if (instance == null) {
                    instance = new DownCenterManager();
                }
            }
        }
        return instance;
    }

    public void startRefreshListDataThread() {
        // The earlier loop is interrupted first, so it ends at its next sleep instead of rewriting
        // the list alongside the new one.
        stopRefreshListDataThread();
        refreshListDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // The sleep comes first, so the first scan runs about a second after
                        // start; an interrupt here throws and ends the loop.
                        Thread.sleep(1000);
                        List<LocalVideoInfo> tempLocalVideoInfoArrayList = new ArrayList<>(); //备用数据源，防止localVideoInfoArrayList被访问的时候出问题
                        // list() gives null when the root is missing or not a folder, and that
                        // pass is skipped; an empty folder gives an empty array, which clears the
                        // list.
                        String[] items = new File(App.appConfig.rootPath).list();
                        if (items == null)
                            continue; //没有下载的视频
                        Arrays.sort(items, new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                File f1 = new File(App.appConfig.rootPath + File.separator + o1);
                                File f2 = new File(App.appConfig.rootPath + File.separator + o2);
                                // Only the sign of the difference is returned, giving oldest
                                // first: times 2000 and 1000 give diff 1000, so 1, and the newer
                                // file sorts later.
                                long diff = f1.lastModified() - f2.lastModified();
                                if (diff > 0)
                                    return 1;
                                else if (diff == 0)
                                    return 0;
                                else
                                    return -1;

                            }

                        });
                        for (String name : items) {
                            // Names ending in ".temp" are skipped, so they never appear in the
                            // list.
                            if (name.endsWith(".temp"))
                                continue;
                            final String localPath = App.appConfig.rootPath + File.separator + name;
                            File file = new File(localPath);
                            // An entry is either a file or a folder, so it is added by at most one
                            // of the two checks below.
                            if (file.isFile()) {
                                String videoType = FileUtils2.getVideoType(name);
                                if (VideoTypeChecker.isPlayable(videoType)) { //本地视频
                                    LocalVideoInfo info = new LocalVideoInfo();
                                    info.setFileName(FileUtils2.getFileName(name));
                                    info.setVideoType(videoType);
                                    info.setSize(file.length());
                                    info.setLocalPath(localPath);
                                    tempLocalVideoInfoArrayList.add(info);
                                }
                            }
                            //HLS技术视频
                            if (file.isDirectory()) {
                                String[] strings = new File(localPath).list();
                                if (strings != null) {
                                    try {
                                        List<String> names = Arrays.asList(strings);
                                        // A folder counts only if it holds both the playlist and
                                        // the title file; its size is the whole folder's size.
                                        if (names.contains("index.m3u8") && names.contains("videoTitle")) {
                                            long size = FileUtils2.getDirSize(file);
                                            LocalVideoInfo info = new LocalVideoInfo();
                                            info.setFileName(FileUtils2.getVideoTitle(localPath + File.separator + "videoTitle"));
                                            info.setVideoType("video/m3u8");
                                            info.setSize(size);
                                            info.setLocalPath(localPath);
                                            tempLocalVideoInfoArrayList.add(info);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                        // Clearing, refilling and posting happen under one lock, so a reader that
                        // locks the list sees either the old list or the new one.
                        synchronized (localVideoInfoArrayList) {
                            localVideoInfoArrayList.clear();
                            localVideoInfoArrayList.addAll(tempLocalVideoInfoArrayList);
                            EventBus.getDefault().post(new RefreshLocalVideoListEvent());
                        }
                    }
                } catch (InterruptedException e) {
                    //线程被中断，结束刷新
                    return;
                }
            }
        });
        refreshListDataThread.start();
    }

    public void stopRefreshListDataThread() {
        if (refreshListDataThread != null) {
            try {
                refreshListDataThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<LocalVideoInfo> getLocalVideoInfoArrayList() {
        synchronized (localVideoInfoArrayList) {
            // This returns the live shared list, not a copy; the lock is released on return, so it
            // does not guard later reads.
            return localVideoInfoArrayList;
        }
    }

}
