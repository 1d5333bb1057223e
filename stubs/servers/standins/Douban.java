/*
 * Answers Douban requests from the local catalogue, not live data. The JSON subject list pages by
 * page_start and page_limit over the titles that match type and tag. Every cover URL, whatever its
 * id, gets the same PNG bytes, unlike the real site, where each title has its own cover.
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
import okio.Buffer;

/**
 * Stand-in for Douban. movie.douban.com: j/search_subjects (type movie or tv, tag, page_limit,
 * page_start) pages the titles of data/catalogue.json in catalogue order, as the hot tabs parse
 * them, and /cover/<id>.png serves their covers. m.douban.com: the title search the app opens
 * (/search/?query=), the hot-movie page (/movie/) and a page per title (/movie/subject/<id>/).
 */
class Douban extends Dispatcher {
    private final List<JSONObject> titles;
    private final byte[] cover;

    private Douban() throws IOException {
        titles = StandIns.objects("catalogue.json");
        cover = StandIns.data("media/poster.png");
    }

    static void register() throws IOException {
        Douban douban = new Douban();
        StandIns.register("movie.douban.com", douban);
        StandIns.register("m.douban.com", douban);
    }

    /** Catalogue type 1 is a film; series, variety and animation are all "tv" here. */
    private static String kind(JSONObject title) {
        return title.getIntValue("type") == 1 ? "movie" : "tv";
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = StandIns.url(request);
        String path = url.encodedPath();
        if (url.host().equals("movie.douban.com")) {
            if (path.equals("/j/search_subjects")) {
                return subjects(url);
            }
            if (path.matches("/cover/\\d+\\.png")) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(cover));
            }
        } else if (path.equals("/search/")) {
            String query = url.queryParameter("query");
            return page("搜索：" + query, list(null, query == null ? "" : query));
        } else if (path.equals("/movie/")) {
            return page("热门电影", list("movie", ""));
        } else if (path.matches("/movie/subject/\\d+/")) {
            // A title page here holds only the name, year and rating, far less than a real Douban
            // subject page.
            JSONObject title = find(path.split("/")[3]);
            if (title != null) {
                return page(title.getString("title"), "<p>" + title.getIntValue("year") + " · 豆瓣评分 "
                        + title.getString("rate") + "</p>");
            }
        }
        return StandIns.text(404, "text/html", "<html><body>404</body></html>");
    }

    private MockResponse subjects(HttpUrl url) {
        String type = url.queryParameter("type");
        String tag = url.queryParameter("tag");
        int limit = number(url.queryParameter("page_limit"), 20);
        int start = number(url.queryParameter("page_start"), 0);
        JSONArray subjects = new JSONArray();
        int matched = 0;
        for (JSONObject title : titles) {
            if ((type != null && !type.equals(kind(title)))
                    || (tag != null && !title.getJSONArray("tags").contains(tag))) {
                continue;
            }
            if (matched++ < start || subjects.size() >= limit) {
                continue;
            }
            String id = title.getString("id");
            JSONObject subject = new JSONObject(true);
            subject.put("rate", title.getString("rate"));
            subject.put("title", title.getString("title"));
            subject.put("url", "https://movie.douban.com/subject/" + id + "/");
            subject.put("cover", "https://movie.douban.com/cover/" + id + ".png");
            subject.put("id", id);
            subjects.add(subject);
        }
        JSONObject body = new JSONObject();
        body.put("subjects", subjects);
        return StandIns.text(200, "application/json", body.toJSONString());
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private JSONObject find(String id) {
        for (JSONObject title : titles) {
            if (title.getString("id").equals(id)) {
                return title;
            }
        }
        return null;
    }

    /** Links to the subject pages of the titles of this kind (any if null) whose name holds text. */
    private String list(String kind, String text) {
        StringBuilder html = new StringBuilder("<ul class=\"search-results\">");
        for (JSONObject title : titles) {
            if ((kind == null || kind.equals(kind(title))) && title.getString("title").contains(text)) {
                html.append("<li><a href=\"/movie/subject/").append(title.getString("id")).append("/\">")
                        .append(title.getString("title")).append("</a> ").append(title.getString("rate")).append("</li>");
            }
        }
        return html.append("</ul>").toString();
    }

    private static MockResponse page(String heading, String body) {
        return StandIns.text(200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + heading
                + "</title></head><body><h1>" + heading + "</h1>" + body + "</body></html>");
    }
}
