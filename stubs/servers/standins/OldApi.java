/*
 * Answers the old search API from the local catalogue, with every title under the single site name
 * vod.example. Any non-empty token passes, whatever its value. Paging skips earlier matches: with
 * p=2 the first 20 name matches are skipped and up to 20 more are returned.
 */
package standins;

import java.io.IOException;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the old search API at 203.0.113.10:8080, over the titles of data/catalogue.json as
 * the replacement video site holds them. api/video?q=<word>&p=<page> finds titles by name, 20 a
 * page: [{"Id","Name","From"}], where From is the site, with "推荐-" before it for a hot title.
 * api/chapter?video=<name>&where=<site> lists that title's episodes: [{"UrlTitle","UrlLink"}].
 * A request without a token answers "fail: token"; no match answers "null".
 */
class OldApi extends Dispatcher {
    private static final String SITE = "vod.example";
    private static final int PAGE_SIZE = 20;

    private final List<JSONObject> titles;

    private OldApi() throws IOException {
        titles = StandIns.objects("catalogue.json");
    }

    static void register() throws IOException {
        StandIns.register("203.0.113.10", new OldApi());
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = StandIns.url(request);
        String token = url.queryParameter("token");
        if (!url.encodedPath().equals("/api/video") && !url.encodedPath().equals("/api/chapter")) {
            return StandIns.text(404, "text/plain", "404 page not found");
        }
        if (token == null || token.isEmpty()) {
            return StandIns.text(200, "text/plain", "fail: token");
        }
        JSONArray found = new JSONArray();
        if (url.encodedPath().equals("/api/video")) {
            String word = url.queryParameter("q") == null ? "" : url.queryParameter("q");
            int page = url.queryParameter("p") == null ? 1 : Integer.parseInt(url.queryParameter("p"));
            int matched = 0;
            for (JSONObject title : titles) {
                if (!word.isEmpty() && title.getString("title").contains(word)
                        && matched++ >= (page - 1) * PAGE_SIZE && found.size() < PAGE_SIZE) {
                    JSONObject video = new JSONObject(true);
                    video.put("Id", title.getIntValue("id"));
                    video.put("Name", title.getString("title"));
                    video.put("From", (title.getJSONArray("tags").contains("热门") ? "推荐-" : "") + SITE);
                    found.add(video);
                }
            }
        } else {
            for (JSONObject title : titles) {
                if (title.getString("title").equals(url.queryParameter("video")) && SITE.equals(url.queryParameter("where"))) {
                    for (int n = 1; n <= title.getIntValue("eps"); n++) {
                        JSONObject chapter = new JSONObject(true);
                        chapter.put("UrlTitle", VodSite.episodeName(title, n));
                        chapter.put("UrlLink", VodSite.playUrl("http://" + SITE, title, n));
                        found.add(chapter);
                    }
                }
            }
        }
        return StandIns.text(200, "application/json", found.isEmpty() ? "null" : found.toJSONString());
    }
}
