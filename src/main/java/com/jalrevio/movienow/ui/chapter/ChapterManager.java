/*
 * Keeps one shared in-memory list of episodes, a current play index and a movie name.
 * ChapterListAdapter fills the list and the chapter grid shows and changes it. Playback moves
 * through it with selectChapter, selectByUrl and nextChapter, while downloads toggle selection
 * flags and then post one download event per selected item.
 */
package com.jalrevio.movienow.ui.chapter;

import com.jalrevio.movienow.bean.DowningMovie;
import com.jalrevio.movienow.ui.event.AppDownloadTaskEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 集数管理器
 */
public class ChapterManager {
    private List<ChapterItem> chapters = new ArrayList<>();
    /**
     * -1 means nothing has been chosen yet. clear() empties the list but leaves this index
     * unchanged.
     */
    private int currentIndex = -1;
    private String movieName;

    //***********************单例*****************************
    private static ChapterManager instance;

    public static ChapterManager getInstance() {
        if (null == instance) {
            synchronized (ChapterManager.class) {
                if (null == instance) {
                    instance = new ChapterManager();
                }
            }
        }
        return instance;
    }

    /**
     * 清空集合
     */
    public void clear() {
        chapters.clear();
    }

    /**
     * 增加剧集
     *
     * @param item 剧集
     */
    public void addChapter(ChapterItem item) {
        chapters.add(item);
    }

    /**
     * 获取播放列表
     */
    public List<ChapterItem> getChapters() {
        return chapters;
    }

    /**
     * 选择播放序号
     *
     * @param index 序号
     */
    public ChapterItem selectChapter(int index) {
        // Only the upper bound is checked. An index at or past the end returns null and leaves the
        // current index unchanged.
        if (index >= chapters.size()) {
            return null;
        }

        currentIndex = index;
        return chapters.get(currentIndex);
    }

    /**
     * 按播放网址选择当前集
     *
     * @param url 视频播放网址
     * @return 是否找到
     */
    public boolean selectByUrl(String url) {
        for (int i = 0; i < chapters.size(); i++) {
            // The first item whose url matches wins, so when urls repeat the earlier index is
            // chosen.
            if (chapters.get(i).getUrl().equals(url)) {
                currentIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * 下一集
     */
    public ChapterItem nextChapter() {
        // With three items and the index at 2, the step to 3 is undone and null is returned, so
        // repeated calls at the last episode keep returning null.
        if (currentIndex == -1) {
            return null;
        }

        currentIndex++;
        if (currentIndex >= chapters.size()) {
            currentIndex--;
            return null;
        }

        return chapters.get(currentIndex);
    }

    /**
     * 设置影片名，用作下载文件名前缀
     *
     * @param movieName movieName
     */
    public void setMovieName(String movieName) {
        this.movieName = movieName;
    }

    /**
     * 切换选中
     *
     * @param position 序号
     */
    public void toggleSelected(int position) {
        if (position >= chapters.size()) {
            return;
        }

        chapters.get(position).setSelected(!chapters.get(position).isSelected());
    }

    /**
     * 下载选中的
     */
    public void downloadSelected() {
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).isSelected()) {
                //处理文件名
                String[] infos = chapters.get(i).getTitle().split("\\$");
                String name = chapters.get(i).getTitle();
                if (infos.length > 1) {
                    name = infos[0];
                }

                //文件命名
                name = movieName + name;

                // The file name is the movie name followed by the title's part before '$', so
                // 'Film' and 'EP01$' plus an address give 'FilmEP01'.
                EventBus.getDefault().post(new AppDownloadTaskEvent(
                        new DowningMovie(name, chapters.get(i).getUrl())));
            }
        }

        // Selections are reset after posting, so nothing is ticked the next time the grid opens in
        // download mode.
        clearSelections();
    }

    /**
     * 清除所有选择
     */
    private void clearSelections() {
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).isSelected()) {
                chapters.get(i).setSelected(false);
            }
        }
    }
}
