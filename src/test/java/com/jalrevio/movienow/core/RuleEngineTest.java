package com.jalrevio.movienow.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalrevio.movienow.bean.ChapterBean;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchResult;
import com.jalrevio.movienow.model.MovieDetailModel;
import com.jalrevio.movienow.model.SearchAllModel;
import com.jalrevio.movienow.ui.Screens;
import com.jalrevio.movienow.ui.chapter.ChapterCallback;
import com.jalrevio.movienow.ui.chapter.ChapterLoadCallback;
import com.jalrevio.movienow.ui.chapter.ChapterLoader;
import com.jalrevio.movienow.ui.searchV2.AllResultsView;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searches, chapter pages and episode pages read by a source's rules from a local site. */
@RunWith(RobolectricTestRunner.class)
public class RuleEngineTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Root URL of the running server, known only after start picks the port; the rules and the
     * expected URLs are built from it.
     */
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so parallel runs do not collide.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper until ref is set (HTTP answers come on okhttp's or the main thread). */
    public static <T> T await(AtomicReference<T> ref) throws Exception {
        // Polls for up to 5 s, idling the main looper between checks so answers posted to it are
        // delivered; a timeout fails the test.
        Screens.await(() -> ref.get() != null, 5000, true);
        return ref.get();
    }

    /**
     * A minimal source: its title becomes each hit's desc and source name, and '**' in searchUrl
     * marks where the keyword goes.
     */
    private MovieInfoUse source(String searchUrl, String searchFind) {
        MovieInfoUse info = new MovieInfoUse();
        info.setTitle("site-a");
        info.setBaseUrl(base);
        info.setSearchUrl(searchUrl);
        info.setSearchFind(searchFind);
        return info;
    }

    /** Collects the one answer of a search: the hits, or the error text. */
    static class Answer implements AllResultsView {
        /**
         * Holds either the List of hits or the error String; each test casts it to the type its
         * path should produce.
         */
        final AtomicReference<Object> got = new AtomicReference<>();

        public void showResults(List<SearchResult> results) { got.set(results); }
        public void showErr(String error) { got.set(error); }
        public void showLoading() { }
        public void hideLoading() { }
        public void showToast(String msg) { }
        public Context getViewContext() { return null; }
    }

    @Test
    public void searchGivesTitlesAndAbsoluteUrls() throws Exception {
        server.enqueue(new MockResponse().setBody("<div class='list'><ul>"
                + "<li><a href='/v/1.html'>Movie One</a></li><li><a href='/v/2.html'>Movie Two</a></li></ul></div>"));
        Answer view = new Answer();
        // Page index 0; the rule picks the li items under div.list, then each item's link text and
        // href.
        new SearchAllModel().get(source(base + "/s?wd=**", "div.list&&li;a&&Text;a&&hrefAttrNo"), 0, "电影 1", view);
        List<SearchResult> hits = (List<SearchResult>) await(view.got);
        // The keyword replaces '**', URL-encoded as UTF-8 with its space turned into '+'.
        assertEquals("/s?wd=%E7%94%B5%E5%BD%B1+1", server.takeRequest().getPath());
        assertEquals(2, hits.size());
        assertEquals("Movie Two", hits.get(1).getTitle());
        // hrefAttrNo yields the relative href, which is joined to the source's base URL:
        // '/v/2.html' becomes base + '/v/2.html'.
        assertEquals(base + "/v/2.html", hits.get(1).getUrl());
        assertEquals("site-a", hits.get(1).getDesc());
        assertEquals("site-a", hits.get(1).getFromMovieInfo());
    }

    @Test
    public void searchPostsInTheRuleCharset() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(
                "<ul><li><a href='http://x.example/1'>你好</a></li></ul>".getBytes("GBK"))));
        Answer view = new Answer();
        // The ';post;gbk' suffix turns the search into a POST with a GBK-encoded form body, and
        // the GBK page is decoded back to the same text.
        new SearchAllModel().get(source(base + "/s.php?wd=**;post;gbk", "ul&&a;Text;hrefAttrYes"), 0, "你好", view);
        List<SearchResult> hits = (List<SearchResult>) await(view.got);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /s.php", request.getMethod() + " " + request.getPath());
        // The form body carries the keyword as GBK bytes, percent-encoded, instead of in the
        // query.
        assertEquals("wd=%C4%E3%BA%C3", request.getBody().readUtf8());
        assertEquals("你好", hits.get(0).getTitle());
        // hrefAttrYes keeps an absolute href unchanged.
        assertEquals("http://x.example/1", hits.get(0).getUrl());
    }

    @Test
    public void oneStepListRuleTakesEveryItemOfThePage() throws Exception {
        server.enqueue(new MockResponse().setBody("<ul><li><a href='/v/1.html'>One</a></li><li><a href='/v/2.html'>Two</a></li></ul>"));
        Answer view = new Answer();
        // The list step here is a single 'li' selector with no container before it, and every li
        // on the page still becomes a hit.
        new SearchAllModel().get(source(base + "/s?wd=**", "li;a&&Text;a&&hrefAttrNo"), 0, "x", view);
        List<SearchResult> hits = (List<SearchResult>) await(view.got);
        assertEquals(2, hits.size());
        assertEquals("Two", hits.get(1).getTitle());
    }

    @Test
    public void searchPageWithoutTheListIsAnError() throws Exception {
        server.enqueue(new MockResponse().setBody("<p>no results</p>"));
        Answer view = new Answer();
        // The index 4 passed here appears in the error text after the source title, which tells
        // which page failed.
        new SearchAllModel().get(source(base + "/s?wd=**", "div.list&&li;a&&Text;a&&hrefAttrNo"), 4, "x", view);
        assertTrue(((String) await(view.got)).startsWith("site-a出错：webnum=4"));
    }

    /** Collects the one answer of a chapter load. */
    static class Chapters implements ChapterLoadCallback {
        /**
         * Set by onLoadStart, which the test expects to have run before loadChapters returns.
         */
        boolean started;
        final AtomicReference<Object> got = new AtomicReference<>();

        public void onLoadStart() { started = true; }
        public void onSuccess(List<ChapterBean> chapters) { got.set(chapters); }
        public void onError(String msg) { got.set(msg); }
    }

    private MovieInfoUse chapterSource() {
        // With an empty base URL, relative links resolve against the chapter page URL, as the
        // expected '/v/p/2-1.html' shows.
        MovieInfoUse info = source(base + "/s?wd=**", "");
        info.setBaseUrl("");
        info.setChapterUrl(base + "/v/1.html");
        // Six steps: poster src, description text, the episode list of each line, episode title,
        // episode href, and the line tabs.
        info.setChapterFind("div.pic&&img&&srcAttrNo;p.desc&&Text;div.lists&&ul&&li;a&&Text;a&&hrefAttrNo;ul.tabs&&li");
        return info;
    }

    private static void assertRow(int type, String title, String url, ChapterBean row) {
        assertEquals(type, row.getType());
        assertEquals(title, row.getTitle());
        assertEquals(url, row.getUrl());
    }

    @Test
    public void chapterPageGivesHeaderLinesAndEpisodes() throws Exception {
        server.enqueue(new MockResponse().setBody("<div class='pic'><img src='/img/1.jpg'></div><p class='desc'>A film.</p>"
                + "<ul class='tabs'><li>Line A</li><li>Line B</li></ul><div class='lists'>"
                + "<ul><li><a href='/p/1-1.html'>EP1</a></li><li><a href='/p/1-2.html'>EP2</a></li></ul>"
                + "<ul><li><a href='p/2-1.html'>EP1</a></li></ul></div>"));
        Chapters callback = new Chapters();
        new ChapterLoader().loadChapters(chapterSource(), callback);
        // The start callback must already have fired, before any answer is awaited.
        assertTrue(callback.started);
        List<ChapterBean> rows = (List<ChapterBean>) await(callback.got);
        // One header row, then for each tab a type-5 line row followed by that line's type-2
        // episodes: 1 + (1 + 2) + (1 + 1) = 6.
        assertEquals(6, rows.size());
        // The header row carries the description as its title and the absolute poster URL.
        assertRow(1, "A film.", base + "/img/1.jpg", rows.get(0));
        assertRow(5, "Line A", null, rows.get(1));
        assertRow(2, "EP2", base + "/p/1-2.html", rows.get(3));
        assertRow(5, "Line B", null, rows.get(4));
        // 'p/2-1.html' has no leading slash, so it resolves under /v/, the directory of the
        // chapter page.
        assertRow(2, "EP1", base + "/v/p/2-1.html", rows.get(5));
    }

    @Test
    public void chapterPageWithoutTheListIsAnError() throws Exception {
        server.enqueue(new MockResponse().setBody("<p>moved</p>"));
        Chapters callback = new Chapters();
        new ChapterLoader().loadChapters(chapterSource(), callback);
        // A page without the list fails with the source title and '_ChapterModel_' in front of the
        // message.
        assertTrue(((String) await(callback.got)).startsWith("site-a_ChapterModel_"));
    }

    @Test
    public void episodePageGivesItsPlayUrl() throws Exception {
        server.enqueue(new MockResponse().setBody("<div class='player'><video src='//cdn.example/v/1.m3u8'></video></div>"));
        MovieInfoUse info = chapterSource();
        info.setMovieUrl(base + "/p/1-1.html");
        // srcAttrYes on a protocol-relative src prefixes 'http:', giving the URL checked below.
        info.setMovieFind("div.player&&video&&srcAttrYes");
        final AtomicReference<String> played = new AtomicReference<>();
        final AtomicReference<String> failed = new AtomicReference<>();
        // In this flow onDownload receives the resolved play URL and onPlay any failure text, so
        // each is recorded separately.
        new MovieDetailModel().get(info, new ChapterCallback() {
            public void onDismiss() { }
            public void onPlay(String msg) { failed.set(msg); }
            public void onDownload(String url) { played.set(url); }
        });
        assertEquals("http://cdn.example/v/1.m3u8", await(played));
        assertNull(failed.get());
        // The episode page is requested at the path of movieUrl.
        assertEquals("/p/1-1.html", server.takeRequest().getPath());
    }
}
