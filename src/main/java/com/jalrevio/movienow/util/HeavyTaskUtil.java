/*
 * Persists small per-URL histories and the app's search history, doing the writes on a background
 * executor. Three JSON files (XiuTanLiked entries keyed by dom, chapter positions and player
 * positions) each hold a list capped at 30. Each save reads its list, updates or appends, and
 * rewrites the whole file, and the getters read the same files with an empty list as the fallback.
 * The current playback URL and position live in preferences, and getPlayerPos moves them into the
 * player file when a different URL is requested. Search history goes through a DAO and is trimmed
 * past Helper.hisLimit, sparing rows that match ImportantHisManager records.
 */
package com.jalrevio.movienow.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalrevio.movienow.App;
import com.jalrevio.movienow.bean.ChapterPosHis;
import com.jalrevio.movienow.bean.ImpHis;
import com.jalrevio.movienow.bean.PlayerPosHis;
import com.jalrevio.movienow.bean.SearchHistory;
import com.jalrevio.movienow.bean.XiuTanLiked;
import com.jalrevio.movienow.greendao.SearchHistoryDao;
import com.jalrevio.movienow.ui.his.ImportantHisManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeavyTaskUtil {
    /**
     * Core size 1 with an unbounded queue means ThreadPoolExecutor adds threads past the core size
     * only when the queue rejects a task, which this queue never does. Tasks therefore run one at
     * a time in submission order, so queued read-modify-write cycles on a history file never
     * overlap each other.
     */
    private static ExecutorService executorService = new ThreadPoolExecutor(1, 5, 60, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());

    /**
     * Queues an upsert of the url stored for dom. An entry with the same dom gets the new url in
     * place and keeps its position; otherwise a new entry goes to the end. The context is held
     * weakly so a queued task does not keep it alive, and if it has been collected the task ends
     * without writing.
     */
    public static void saveXiuTanLiked(Context context, final String dom, final String url) {
        final WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Context ctx = contextWeakReference.get();
                    if (ctx == null) {
                        return;
                    }
                    List<XiuTanLiked> xiuTanLikedList = getXiuTanLiked(ctx);
                    for (int i = 0; i < xiuTanLikedList.size(); i++) {
                        if (xiuTanLikedList.get(i).getDom().equals(dom)) {
                            xiuTanLikedList.get(i).setUrl(url);
                            // Checked again before each write, since the context may have been
                            // collected while the file was being read and scanned.
                            ctx = contextWeakReference.get();
                            if (ctx == null) {
                                return;
                            }
                            FileUtils.write(ctx, "xiu_tan_liked.txt", JSON.toJSONString(xiuTanLikedList));
                            return;
                        }
                    }
                    // Below 30 entries the new one is appended. At 30 the first (oldest) entry is
                    // dropped and the new one is appended, so the size stays at 30.
                    if (xiuTanLikedList.size() < 30) {
                        xiuTanLikedList.add(new XiuTanLiked(dom, url));
                    } else {
                        xiuTanLikedList.remove(0);
                        xiuTanLikedList.add(new XiuTanLiked(dom, url));
                    }
                    ctx = contextWeakReference.get();
                    if (ctx == null) {
                        return;
                    }
                    FileUtils.write(ctx, "xiu_tan_liked.txt", JSON.toJSONString(xiuTanLikedList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads synchronously on the caller's thread. A missing file, empty content or an IOException
     * each give a new empty list, while a fastjson parse error is a runtime exception and
     * propagates.
     */
    public static List<XiuTanLiked> getXiuTanLiked(Context context) {
        if (!FileUtils.exist(context, "xiu_tan_liked.txt")) {
            return new ArrayList<>();
        }
        try {
            String json = FileUtils.read(context, "xiu_tan_liked.txt");
            if (TextUtils.isEmpty(json)) {
                return new ArrayList<>();
            }
            return JSON.parseArray(json, XiuTanLiked.class);
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }


    /**
     * Same upsert-and-cap scheme as saveXiuTanLiked, keyed by chapterUrl and writing
     * chapter_his.txt, which getChapterHisPos reads back.
     */
    public static void saveChapterHis(Context context, final String chapterUrl, final int pos) {
        final WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Context ctx = contextWeakReference.get();
                    if (ctx == null) {
                        return;
                    }
                    List<ChapterPosHis> chapterPosHisList = getChapterHisList(ctx);
                    for (int i = 0; i < chapterPosHisList.size(); i++) {
                        if (chapterPosHisList.get(i).getChapterUrl().equals(chapterUrl)) {
                            chapterPosHisList.get(i).setPos(pos);
                            ctx = contextWeakReference.get();
                            if (ctx == null) {
                                return;
                            }
                            FileUtils.write(ctx, "chapter_his.txt", JSON.toJSONString(chapterPosHisList));
                            return;
                        }
                    }
                    if (chapterPosHisList.size() < 30) {
                        chapterPosHisList.add(new ChapterPosHis(chapterUrl, pos));
                    } else {
                        chapterPosHisList.remove(0);
                        chapterPosHisList.add(new ChapterPosHis(chapterUrl, pos));
                    }
                    ctx = contextWeakReference.get();
                    if (ctx == null) {
                        return;
                    }
                    FileUtils.write(ctx, "chapter_his.txt", JSON.toJSONString(chapterPosHisList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same scheme for player_pos.txt; only getPlayerPos calls it, to archive the position held in
     * preferences.
     */
    private static void savePlayerPos(Context context, final String lastUrl, final int pos) {
        final WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Context ctx = contextWeakReference.get();
                    if (ctx == null) {
                        return;
                    }
                    List<PlayerPosHis> playerPosHisList = getPlayerPosList(ctx);
                    for (int i = 0; i < playerPosHisList.size(); i++) {
                        if (playerPosHisList.get(i).getPlayUrl().equals(lastUrl)) {
                            playerPosHisList.get(i).setPos(pos);
                            ctx = contextWeakReference.get();
                            if (ctx == null) {
                                return;
                            }
                            FileUtils.write(ctx, "player_pos.txt", JSON.toJSONString(playerPosHisList));
                            return;
                        }
                    }
                    if (playerPosHisList.size() < 30) {
                        playerPosHisList.add(new PlayerPosHis(lastUrl, pos));
                    } else {
                        playerPosHisList.remove(0);
                        playerPosHisList.add(new PlayerPosHis(lastUrl, pos));
                    }
                    ctx = contextWeakReference.get();
                    if (ctx == null) {
                        return;
                    }
                    FileUtils.write(ctx, "player_pos.txt", JSON.toJSONString(playerPosHisList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the live position in preferences rather than in the file. The URL is normalised first
     * so getPlayerPos can compare it with its own normalised argument.
     */
    public static void saveNowPlayerPos(Context context, String nowUrl, int nowPos) {
        PreferenceMgr.put(context, "lastUrl", getDownloadUrl(nowUrl));
        PreferenceMgr.put(context, "lastPlayerPosition", nowPos);
    }

    public static void saveNowPlayerPos(Context context, String nowUrl, long nowPos) {
        PreferenceMgr.put(context, "lastUrl", getDownloadUrl(nowUrl));
        // Narrowed to int because getPlayerPos reads this preference back as an int.
        PreferenceMgr.put(context, "lastPlayerPosition", (int) nowPos);
    }

    /**
     * 获取Player播放进度
     *
     * @param thisUrl 这个链接
     * @return Player的currentPosition
     */
    public static int getPlayerPos(Context context, String thisUrl) {
        // Works in two tiers. If thisUrl normalises to the preference-held lastUrl, the live
        // position is returned. Otherwise the previous pair is archived to player_pos.txt and
        // thisDUrl is looked up there, giving 0 when absent. Example: with lastUrl A at 5000,
        // asking for B returns B's archived position or 0 and queues A with 5000 into the file.
        String thisDUrl = getDownloadUrl(thisUrl);
        String lastUrl = (String) PreferenceMgr.get(context, "lastUrl", "");
        int lastPlayerPosition = (int) PreferenceMgr.get(context, "lastPlayerPosition", 0);
        if (lastUrl.equals(thisDUrl)) {
            return lastPlayerPosition;
        }
        // The list is read before the save is queued: the save rewrites the file, and a read
        // during the rewrite would find it empty. The list lacks lastUrl, which differs from thisDUrl.
        List<PlayerPosHis> playerPosHisList = getPlayerPosList(context);
        savePlayerPos(context, lastUrl, lastPlayerPosition);
        for (int i = 0; i < playerPosHisList.size(); i++) {
            if (playerPosHisList.get(i).getPlayUrl().equals(thisDUrl)) {
                return playerPosHisList.get(i).getPos();
            }
        }
        return 0;
    }

    private static String getDownloadUrl(String url) {
        if (url.startsWith("http://127.0.0.1")) {
            String path = url.replace("http://127.0.0.1", "");
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String[] split = path.split("/");
            if (split.length != 2) {
                return path;
            }
            String rootPathName = App.webServerManager.getRootPathName();
            return "http://127.0.0.1" + split[0] + "/" + rootPathName + "/" + split[1];
        } else {
            return url;
        }
    }

    /**
     * Same fallbacks as getXiuTanLiked, for player_pos.txt.
     */
    private static List<PlayerPosHis> getPlayerPosList(Context context) {
        if (!FileUtils.exist(context, "player_pos.txt")) {
            return new ArrayList<>();
        }
        try {
            String json = FileUtils.read(context, "player_pos.txt");
            if (TextUtils.isEmpty(json)) {
                return new ArrayList<>();
            }
            return JSON.parseArray(json, PlayerPosHis.class);
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * @param chapterUrl 剧集Url
     * @return 剧集所对应的播放进度, 未观看则返回-1
     */
    public static int getChapterHisPos(Context context, String chapterUrl) {
        // Reads and parses chapter_his.txt synchronously on every call, then scans up to its 30
        // entries; the first match wins.
        List<ChapterPosHis> chapterPosHisList = getChapterHisList(context);
        for (int i = 0; i < chapterPosHisList.size(); i++) {
            if (chapterPosHisList.get(i).getChapterUrl().equals(chapterUrl)) {
                return chapterPosHisList.get(i).getPos();
            }
        }
        return -1;
    }

    private static List<ChapterPosHis> getChapterHisList(Context context) {
        if (!FileUtils.exist(context, "chapter_his.txt")) {
            return new ArrayList<>();
        }
        try {
            String json = FileUtils.read(context, "chapter_his.txt");
            if (TextUtils.isEmpty(json)) {
                return new ArrayList<>();
            }
            return JSON.parseArray(json, ChapterPosHis.class);
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Adds one search-history row, skipped when the newest row already has the same MovieTitle and
     * MovieInfoTitle. The important-history list is fetched on the caller's thread before
     * queueing, and the task works from that snapshot.
     */
    public static void saveHistory(final Context context, final String MovieInfoTitle, final String ChapterUrl, final String MovieTitle) {
        final List<ImpHis> history = ImportantHisManager.getInstance().getHistory(context);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SearchHistoryDao searchHistoryDao = EntityManager.getInstance().getSearchHistoryDao();
                    // Sorted newest first on the Time string. The zero-padded fixed pattern makes
                    // string order match time order.
                    List<SearchHistory> searchHistoryList = searchHistoryDao.queryBuilder()
                            .orderDesc(SearchHistoryDao.Properties.Time)
                            .build()
                            .list();
                    if (searchHistoryList != null && searchHistoryList.size() > 0) {
                        if (searchHistoryList.get(0).getMovieTitle().equals(MovieTitle)
                                && searchHistoryList.get(0).getMovieInfoTitle().equals(MovieInfoTitle)) {
                            return;
                        }
                    }
                    SearchHistory searchHistory = new SearchHistory();
                    searchHistory.setMovieInfoTitle(MovieInfoTitle);
                    searchHistory.setChapterUrl(ChapterUrl);
                    searchHistory.setMovieTitle(MovieTitle);
                    // Same format the query above sorts on; changing it changes the order that
                    // query returns.
                    String time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
                    searchHistory.setTime(time);
                    searchHistoryDao.save(searchHistory);

                    // The list was queried before the save, so it excludes the new row. With
                    // hisLimit 60 and 61 stored rows, the save makes 62 and one deletion leaves
                    // 61. At most one row is removed per call.
                    if (searchHistoryList != null && searchHistoryList.size() > Helper.hisLimit) {
                        // Without important history, the oldest queried row is deleted outright.
                        if (history == null) {
                            searchHistoryDao.delete(searchHistoryList.get(searchHistoryList.size() - 1));
                        } else {
                            // Walks from oldest to newest and deletes the first row whose chapter
                            // URL and movie info title match no important record. If every row
                            // matches one, nothing is deleted.
                            for (int i = searchHistoryList.size() - 1; i >= 0; i--) {
                                boolean isCompletelyUnimportant = true;
                                for (int j = 0; j < history.size(); j++) {
                                    if (history.get(j).getCUrl().equals(searchHistoryList.get(i).getChapterUrl()) &&
                                            searchHistoryList.get(i).getMovieInfoTitle().equals(history.get(j).getMITitle())) {
                                        isCompletelyUnimportant = false;
                                        break;
                                    }
                                }
                                if (isCompletelyUnimportant) {
                                    searchHistoryDao.deleteByKey(searchHistoryList.get(i).getId());
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures are only logged; the caller gets no signal.
                    e.printStackTrace();
                }
            }
        });
    }
}
