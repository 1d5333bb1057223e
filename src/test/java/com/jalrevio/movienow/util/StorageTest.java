/*
 * Tests `HeavyTaskUtil`'s saved search history, chapter positions, player positions and liked
 * entries, plus `FileUtils` reads, `IDUtil` device ids and `UserUtil` invitation codes. History
 * and chapter saves finish off the caller's thread, so those tests poll with `await` for up to
 * 5000 ms before asserting. Player positions are read back at once. All tests share the
 * application context and the database singleton.
 */
package com.jalrevio.movienow.util;

import static com.jalrevio.movienow.ui.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalrevio.movienow.greendao.SearchHistoryDao;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database, the history and position files, and the device-code gate. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void historyIsRecordedOnceForRepeatedOpens() throws Exception {
        final SearchHistoryDao dao = EntityManager.getInstance().getSearchHistoryDao();
        // Clears the table so the counts start from zero.
        dao.deleteAll();
        HeavyTaskUtil.saveHistory(context, "source-h", "http://h.example/1", "movie-h");
        // Waits for the first row, so the repeated save can see it already stored.
        await(() -> dao.count() == 1, 5000, false);
        HeavyTaskUtil.saveHistory(context, "source-h", "http://h.example/1", "movie-h");
        HeavyTaskUtil.saveHistory(context, "source-h", "http://h.example/2", "movie-h2");
        // the history is written by one worker in order: once movie-h2 is in, the repeat was handled
        await(() -> "movie-h2".equals(dao.queryBuilder().orderDesc(SearchHistoryDao.Properties.Id).limit(1).unique().getMovieTitle()), 5000, false);
        // The repeated open added no row: only the original and the different URL remain.
        assertEquals(2, dao.count());
    }

    @Test
    public void chapterPositionsAreKeptPerUrl() throws Exception {
        // A URL never saved gives -1.
        assertEquals(-1, HeavyTaskUtil.getChapterHisPos(context, "http://c.example/ep1"));
        HeavyTaskUtil.saveChapterHis(context, "http://c.example/ep1", 3);
        await(() -> HeavyTaskUtil.getChapterHisPos(context, "http://c.example/ep1") == 3, 5000, false);
        // Saving the same URL again replaces the position rather than adding a second one.
        HeavyTaskUtil.saveChapterHis(context, "http://c.example/ep1", 5);
        await(() -> HeavyTaskUtil.getChapterHisPos(context, "http://c.example/ep1") == 5, 5000, false);
        assertEquals(-1, HeavyTaskUtil.getChapterHisPos(context, "http://c.example/ep2"));
    }

    @Test
    public void playerPositionSurvivesSwitchingVideos() throws Exception {
        HeavyTaskUtil.saveNowPlayerPos(context, "http://v.example/a.mp4", 1200);
        // Read back with no wait.
        assertEquals(1200, HeavyTaskUtil.getPlayerPos(context, "http://v.example/a.mp4"));
        // An unknown video gives 0, unlike the -1 for chapters.
        assertEquals(0, HeavyTaskUtil.getPlayerPos(context, "http://v.example/b.mp4"));
        HeavyTaskUtil.saveNowPlayerPos(context, "http://v.example/b.mp4", 300);
        // Saving a second video must not drop the first one's position.
        await(() -> HeavyTaskUtil.getPlayerPos(context, "http://v.example/a.mp4") == 1200, 5000, false);
    }

    @Test
    public void fullListsDropTheirOldestEntry() throws Exception {
        // Thirty-one entries (0 to 30) go into each list, enough to push past a 30-entry limit.
        for (int i = 0; i <= 30; i++) {
            HeavyTaskUtil.saveNowPlayerPos(context, "http://v.example/" + i, 100 + i);
            // Interleaves reads of URLs that were never saved with the writes.
            HeavyTaskUtil.getPlayerPos(context, "http://v.example/" + (i + 1));
            HeavyTaskUtil.saveXiuTanLiked(context, "d" + i, "u" + i);
            HeavyTaskUtil.saveChapterHis(context, "http://c.example/" + i, i);
        }
        HeavyTaskUtil.saveNowPlayerPos(context, "http://v.example/next", 0);
        // one worker writes in order: once chapter 30 is in, every save before it is done
        await(() -> HeavyTaskUtil.getChapterHisPos(context, "http://c.example/30") == 30, 5000, false);
        // The newest 30 chapters are kept and the first one is dropped.
        assertEquals(29, HeavyTaskUtil.getChapterHisPos(context, "http://c.example/29"));
        assertEquals(-1, HeavyTaskUtil.getChapterHisPos(context, "http://c.example/0"));
        // The liked list runs oldest first: d0 is gone, d1 is first and d30 is thirtieth.
        assertEquals("d1", HeavyTaskUtil.getXiuTanLiked(context).get(0).getDom());
        assertEquals("d30", HeavyTaskUtil.getXiuTanLiked(context).get(29).getDom());
        // 129 is the 100 + 29 saved for video 29, which survives the later saves.
        assertEquals(129, HeavyTaskUtil.getPlayerPos(context, "http://v.example/29"));
    }

    @Test
    public void readsReleaseTheirFiles() throws Exception {
        FileUtils.write(context, "fd.txt", "x");
        // Counts this process's open file descriptors through Linux's `/proc/self/fd`.
        int before = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            assertEquals("x", FileUtils.read(context, "fd.txt"));
        }
        // A leak of one descriptor per read would add 100. The margin of 50 allows for unrelated
        // descriptors.
        assertTrue("open files left behind", new File("/proc/self/fd").list().length < before + 50);
    }

    @Test
    public void ownDeviceIdIsEffective() {
        String deviceId = IDUtil.getMyDeviceId(context);
        // The id is stable across calls and passes the same validity check used for other ids.
        assertEquals(deviceId, IDUtil.getMyDeviceId(context));
        assertTrue(IDUtil.isEffectiveID(deviceId));
    }

    @Test
    public void wrongInvitationCodeIsRefused() {
        // A string that is not a code is refused.
        assertFalse(UserUtil.isEffectiveInvitationCode(context, "not-a-code"));
    }
}
