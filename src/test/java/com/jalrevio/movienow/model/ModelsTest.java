/*
 * Runs the app's data models under Robolectric and checks what reaches their callbacks. The cases
 * are failure texts for a 500 and for a page without the expected list, category pages from the
 * movie_json.txt asset, keyword search and episode lists, an ad read from a local server, and
 * favourite flags in search history. Requests go through
 * DataModel.request(token).params(...).execute(callback). Outcome records the answer and waits for
 * it by idling the main looper. Each test starts its own MockWebServer and shuts it down once the
 * answers it feeds have arrived.
 */
package com.jalrevio.movienow.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.bean.ChannelBean;
import com.jalrevio.movienow.bean.ImpHis;
import com.jalrevio.movienow.bean.MovieChoose;
import com.jalrevio.movienow.bean.MovieRecommends;
import com.jalrevio.movienow.bean.SearchHistory;
import com.jalrevio.movienow.bean.SearchHistoryUse;
import com.jalrevio.movienow.ui.daoHang.MovieCallback;
import com.jalrevio.movienow.ui.Screens;
import com.jalrevio.movienow.ui.his.ImportantHisManager;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.FileUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each model's job through its real HTTP path: fixed hosts reach the stand-ins, others a local server. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records the first answer a model gives its callback. */
    static class Outcome<T> implements BaseCallback<T> {
        T data;
        String failure;
        /**
         * Set on both paths, so waiting stops on success or failure alike.
         */
        boolean answered;

        @Override
        public void onSuccess(T t) {
            data = t;
            answered = true;
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(String msg) {
            // onError counts as a failure, so either error callback ends the wait.
            onFailure(msg);
        }

        @Override
        public void onFailure(String msg) {
            failure = msg;
            answered = true;
        }

        /** Delivers the main looper's callbacks until the model has answered. */
        void answer() throws Exception {
            // Uses the 10 s default of Screens.await and fails on timeout.
            Screens.await(() -> answered);
        }

        T await() throws Exception {
            answer();
            // Fails with the model's own message, so an unexpected failure shows its cause.
            assertNull(failure, failure);
            return data;
        }
    }

    /**
     * Movie models answer through onMoviesLoaded, which is forwarded to onSuccess so that
     * Outcome's waiting works unchanged.
     */
    static class MovieOutcome extends Outcome<List<MovieRecommends>> implements MovieCallback {
        @Override
        public void onMoviesLoaded(List<MovieRecommends> movies) {
            onSuccess(movies);
        }
    }

    /** A field of a bean the app only fills (it has setters, no getters). */
    static Object field(Object bean, String name) throws Exception {
        // getDeclaredField looks only at the bean's own class, not its superclasses.
        Field field = bean.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(bean);
    }

    @Test
    public void serverErrorReachesTheFailureCallback() throws Exception {
        MockWebServer server = new MockWebServer();
        // The answer is queued before start; MockWebServer serves queued answers in order.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        Outcome<List<ChannelBean>> outcome = new Outcome<>();
        // The second parameter is the channel page URL, pointed at the local server.
        DataModel.<List<ChannelBean>>request(Token.Channel_Model)
                .params(null, server.url("/tvlist/cctv.html").toString()).execute(outcome);
        outcome.answer();
        assertNull(outcome.data);
        // An HTTP error status reaches onFailure with the HttpRequestError prefix and no data.
        assertTrue(outcome.failure, outcome.failure.startsWith("Channel-model-Error-HttpRequestError"));

        // a page without the channel list (an error or changed page)
        server.enqueue(new MockResponse().setBody("<html><body><p>维护中</p></body></html>"));
        Outcome<List<ChannelBean>> changed = new Outcome<>();
        DataModel.<List<ChannelBean>>request(Token.Channel_Model)
                .params(null, server.url("/tvlist/cctv.html").toString()).execute(changed);
        changed.answer();
        // The server is shut down only after both answers have arrived, because the second request
        // reuses it.
        server.shutdown();
        assertNull(changed.data);
        // A page that loads but lacks the list also fails, but only the shorter prefix is
        // guaranteed.
        assertTrue(changed.failure, changed.failure.startsWith("Channel-model-Error"));
    }

    @Test
    public void categoryPagesOfTheShippedAssetInBothLayouts() throws Exception {
        JSONArray entries = new JSONObject(FileUtils.getAssetsString("movie_json.txt", context)).getJSONArray("data");
        // The test reads entries 0 and 4, so the asset needs at least five.
        assertTrue(entries.length() >= 5);
        MovieChoose films = choose(entries.getJSONObject(0), "1", "all");
        MovieOutcome outcome = new MovieOutcome();
        // Page 1 of the first category, with class '1' and area and year 'all'.
        new DHMovieModel().get(1, false, films, outcome);
        List<MovieRecommends> movies = outcome.await();
        // That page holds 12 items; the first one carries '7.8' as its desc and an absolute poster
        // URL.
        assertEquals(12, movies.size());
        assertEquals("山河故梦", movies.get(0).getTitle());
        assertEquals("7.8", movies.get(0).getDesc());
        assertEquals("http://vod.example/poster/1001.png", movies.get(0).getPic());

        MovieChoose second = choose(entries.getJSONObject(4), "action", "2024");
        MovieOutcome filtered = new MovieOutcome();
        // The fifth category, filtered by class 'action' and year 2024; here the desc of each item
        // carries the year.
        new DHMovieModel().get(1, true, second, filtered);
        movies = filtered.await();
        assertEquals(2, movies.size());
        assertEquals("钢铁黎明", movies.get(1).getTitle());
        assertEquals("2024", movies.get(1).getDesc());
    }

    /**
     * Builds a category choice from an asset entry's title and url plus the given filters; the
     * area is always 'all'.
     */
    private static MovieChoose choose(JSONObject entry, String cls, String year) throws Exception {
        MovieChoose choose = new MovieChoose();
        choose.setTitle(entry.getString("title"));
        choose.setUrl(entry.getString("url"));
        choose.setClass_url(cls);
        choose.setArea_url("all");
        choose.setYear_url(year);
        return choose;
    }

    @Test
    public void oldApiSearchesAndListsEpisodes() throws Exception {
        Outcome<List<Object>> search = new Outcome<>();
        // The search answers with video beans, whose fields are read by reflection because they
        // have no getters.
        DataModel.<List<Object>>request(Token.Fy_Search_Model).params(null, "长安").execute(search);
        List<Object> videos = search.await();
        assertEquals(1, videos.size());
        assertEquals("长安谜案", field(videos.get(0), "searchName"));
        assertEquals("推荐-vod.example", field(videos.get(0), "from"));
        assertEquals(2001, field(videos.get(0), "id"));
        Outcome<List<Object>> chapters = new Outcome<>();
        // Episodes are looked up by the found title and the host that appears in the 'from' value.
        DataModel.<List<Object>>request(Token.Fy_Chapter_Model).params(null, "长安谜案", "vod.example").execute(chapters);
        assertEquals(6, chapters.await().size());
        assertEquals("第1集", field(chapters.data.get(0), "chapter"));
        assertEquals("http://vod.example/media/2001/1/index.m3u8", field(chapters.data.get(0), "url"));
        Outcome<List<Object>> none = new Outcome<>();
        DataModel.<List<Object>>request(Token.Fy_Search_Model).params(null, "无此片").execute(none);
        // A keyword with no match answers null rather than an empty list, and still through
        // onSuccess, since await asserts there was no failure.
        assertNull("no match is a null list", none.await());
        Outcome<List<Object>> marked = new Outcome<>();
        DataModel.<List<Object>>request(Token.Fy_Search_Model).params(null, "长安&谜案").execute(marked);
        // With '&' inside, the keyword as a whole has no match, so the answer is null.
        assertNull("the whole keyword is searched", marked.await());
        Outcome<List<Object>> older = new Outcome<>();
        DataModel.<List<Object>>request(com.cynotro.movienow.Model.Token.Fy_Search_Model).params(null, "长安&谜案").execute(older);
        assertNull("the older model searches the whole keyword too", older.await());
    }

    @Test
    public void searchAdIsReadFromTheGivenUrl() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"imgurl\":\"http://ad.example/a.png\",\"gotourl\":\"http://ad.example/go\","
                + "\"click_url\":\"http://ad.example/c\",\"wenzi\":\"广告\",\"count_url\":\"http://ad.example/n\"}"));
        server.start();
        Outcome<Object> outcome = new Outcome<>();
        DataModel.<Object>request(Token.Search_Ad_Model).params(null, server.url("/ad").toString()).execute(outcome);
        Object ad = outcome.await();
        // The JSON's wenzi value lands in the bean's title field, and gotourl keeps its name.
        assertEquals("广告", field(ad, "title"));
        assertEquals("http://ad.example/go", field(ad, "gotourl"));
        server.shutdown();
    }

    @Test
    public void historyMarksFavourites() throws Exception {
        // Two history rows from one source, dated one day apart.
        EntityManager.getInstance().getSearchHistoryDao().insert(new SearchHistory("源甲", "http://h.example/1", "片一", "2000年01月01日 10:00:00", null));
        EntityManager.getInstance().getSearchHistoryDao().insert(new SearchHistory("源甲", "http://h.example/2", "片二", "2000年01月02日 10:00:00", null));
        ImpHis favourite = new ImpHis();
        favourite.setMITitle("源甲");
        favourite.setMTitle("片一");
        favourite.setCUrl("http://h.example/1");
        ImportantHisManager.getInstance().getHistory(context);
        // The favourite matches the first row on source title, movie title and chapter URL.
        ImportantHisManager.getInstance().addHistory(context, favourite);
        Outcome<List<SearchHistoryUse>> outcome = new Outcome<>();
        DataModel.<List<SearchHistoryUse>>requestWithContext(Token.Search_His_Model).params(context).execute(outcome);
        List<String> titles = new ArrayList<>();
        for (SearchHistoryUse entry : outcome.await()) {
            titles.add(entry.getMovieTitle());
        }
        // Rows are found by title, so the check does not depend on the order the model returns
        // them in.
        int newer = titles.indexOf("片二");
        int older = titles.indexOf("片一");
        assertFalse(outcome.data.get(newer).isImportant());
        // Only the row that matches the favourite is flagged important.
        assertTrue(outcome.data.get(older).isImportant());
    }
}
