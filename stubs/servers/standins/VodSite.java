/*
 * Renders a made-up video site from the local catalogue: search, detail, play and category pages.
 * All media is a handful of sample files, so every title looks and plays alike: one poster for all
 * ids, one MP4 for every film episode, and one two-segment playlist for every series episode.
 */
package standins;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the video site that the shipped assets (super_search.txt, movie_json.txt) name:
 * vod.example, also reached as m.vod.example. From data/catalogue.json it renders search results
 * (/search?wd=), a title's episode page (/detail/<id>.html, with episode-page links and direct
 * media links), episode pages with a play URL (/play/<id>/<n>.html) and category pages
 * (/list/ and /list2/<class>-<area>-<year>-<page>.html, in the hot_cont and data_list markup
 * DHMovieModel parses), and serves the media: posters, an MP4 per film, and for each episode of a
 * series an HLS playlist over the two sample segments.
 */
class VodSite extends Dispatcher {
    private static final int PAGE_SIZE = 12;
    private static final Pattern LIST = Pattern.compile("/(list2?)/([^-/]+)-([^-/]+)-([^-/]+)-(\\d+)\\.html");
    private static final Pattern PAGE = Pattern.compile("/(detail|poster)/(\\d+)\\.(html|png)");
    private static final Pattern EPISODE = Pattern.compile("/(play|media)/(\\d+)/(\\d+)(\\.html|\\.mp4|/index\\.m3u8|/seg[01]\\.ts)");

    private final List<JSONObject> titles;
    private final byte[] poster;
    private final byte[] film;
    private final byte[][] segments;

    private VodSite() throws IOException {
        titles = StandIns.objects("catalogue.json");
        poster = StandIns.data("media/poster.png");
        film = StandIns.data("media/clip.mp4");
        segments = new byte[][] {StandIns.data("media/seg0.ts"), StandIns.data("media/seg1.ts")};
    }

    static void register() throws IOException {
        VodSite site = new VodSite();
        StandIns.register("vod.example", site);
        StandIns.register("m.vod.example", site);
    }

    /** Where episode n of a title plays: an MP4 for a film (type 1), an HLS playlist otherwise. */
    static String playUrl(String site, JSONObject title, int n) {
        String media = site + "/media/" + title.getString("id") + "/" + n;
        return title.getIntValue("type") == 1 ? media + ".mp4" : media + "/index.m3u8";
    }

    static String episodeName(JSONObject title, int n) {
        return title.getIntValue("type") == 1 ? "正片" : "第" + n + "集";
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = StandIns.url(request);
        String site = "http://" + url.host();
        String path = url.encodedPath();
        Matcher list = LIST.matcher(path);
        Matcher page = PAGE.matcher(path);
        Matcher episode = EPISODE.matcher(path);
        if (path.equals("/")) {
            StringBuilder html = new StringBuilder("<form action=\"/search\"><input name=\"wd\"></form><ul>");
            String[] names = {"电影", "电视剧", "综艺", "动漫"};
            for (int type = 1; type <= 4; type++) {
                html.append("<li><a href=\"/list/").append(type).append("-all-all-1.html\">")
                        .append(names[type - 1]).append("</a></li>");
            }
            return page("首页", html.append("</ul>").toString());
        }
        if (path.equals("/search")) {
            return search(url.queryParameter("wd") == null ? "" : url.queryParameter("wd"));
        }
        if (list.matches()) {
            return list(site, list.group(1).equals("list2"), list.group(2), list.group(3), list.group(4),
                    Integer.parseInt(list.group(5)));
        }
        if (page.matches() && find(page.group(2)) != null) {
            JSONObject title = find(page.group(2));
            if (page.group(1).equals("poster") && page.group(3).equals("png")) {
                // Every poster request for a known id gets the same PNG bytes.
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(poster));
            }
            if (page.group(1).equals("detail") && page.group(3).equals("html")) {
                return detail(site, title);
            }
        }
        if (episode.matches() && find(episode.group(2)) != null) {
            JSONObject title = find(episode.group(2));
            int n = Integer.parseInt(episode.group(3));
            String kind = episode.group(1) + episode.group(4);
            boolean film = title.getIntValue("type") == 1;
            if (n < 1 || n > title.getIntValue("eps")) {
                return StandIns.text(404, "text/html", "<html><body>404</body></html>");
            }
            if (kind.equals("play.html")) {
                return page(title.getString("title") + " " + episodeName(title, n), "<video src=\""
                        + playUrl(site, title, n) + "\" controls></video>");
            }
            if (film && kind.equals("media.mp4")) {
                // Every film gets the same clip bytes, whatever its id or episode number.
                return new MockResponse().setHeader("Content-Type", "video/mp4").setBody(new Buffer().write(this.film));
            }
            if (!film && kind.equals("media/index.m3u8")) {
                // Every series episode gets this same fixed two-segment playlist, closed with
                // ENDLIST. Its segment URLs are relative, so they resolve under the episode's own
                // media path.
                return StandIns.text(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n"
                        + "#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:1.0,\nseg0.ts\n"
                        + "#EXTINF:1.0,\nseg1.ts\n#EXT-X-ENDLIST\n");
            }
            if (!film && kind.startsWith("media/seg")) {
                // Each seg0.ts or seg1.ts request gets one of the two shared sample segments, the
                // same for every title and episode.
                return new MockResponse().setHeader("Content-Type", "video/mp2t")
                        .setBody(new Buffer().write(segments[kind.contains("seg0") ? 0 : 1]));
            }
        }
        return StandIns.text(404, "text/html", "<html><body>404</body></html>");
    }

    private MockResponse search(String word) {
        StringBuilder html = new StringBuilder("<ul class=\"results\">");
        for (JSONObject title : titles) {
            if (title.getString("title").contains(word)) {
                html.append("<li><a href=\"/detail/").append(title.getString("id")).append(".html\">")
                        .append(title.getString("title")).append("</a><span>").append(title.getIntValue("year"))
                        .append("</span></li>");
            }
        }
        return page("搜索：" + word, html.append("</ul>").toString());
    }

    /** Cover and description, then links to the episode pages, then the episodes' media as "name$url". */
    private MockResponse detail(String site, JSONObject title) {
        int episodes = title.getIntValue("eps");
        StringBuilder html = new StringBuilder("<div class=\"info\"><img src=\"").append(site).append("/poster/")
                .append(title.getString("id")).append(".png\"><p>").append(title.getIntValue("year"))
                .append(" · 评分 ").append(title.getString("rate")).append(" · 共").append(episodes)
                .append("集</p></div><ul class=\"episodes\">");
        for (int n = 1; n <= episodes; n++) {
            html.append("<li><a href=\"/play/").append(title.getString("id")).append('/').append(n)
                    .append(".html\">").append(episodeName(title, n)).append("</a></li>");
        }
        html.append("</ul><ul class=\"sources\">");
        for (int n = 1; n <= episodes; n++) {
            html.append("<li><a href=\"").append(playUrl(site, title, n)).append("\">")
                    .append(episodeName(title, n)).append('$').append(playUrl(site, title, n)).append("</a></li>");
        }
        return page(title.getString("title"), html.append("</ul>").toString());
    }

    /**
     * One page of a category: cls is a type id (1 film, 2 series, 3 variety, 4 animation) or a
     * genre; area and year narrow it unless "all".
     */
    private MockResponse list(String site, boolean second, String cls, String area, String year, int page) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject title : titles) {
            if ((cls.equals(title.getString("type")) || cls.equals(title.getString("genre")))
                    && (area.equals("all") || area.equals(title.getString("area")))
                    && (year.equals("all") || year.equals(title.getString("year")))) {
                found.add(title);
            }
        }
        StringBuilder html = new StringBuilder("<ul id=\"").append(second ? "data_list" : "hot_cont").append("\">");
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(page * PAGE_SIZE, found.size()); i++) {
            JSONObject title = found.get(i);
            int episodes = title.getIntValue("eps");
            html.append("<li><a href=\"/detail/").append(title.getString("id")).append(".html\"><img data-src=\"")
                    .append(site).append("/poster/").append(title.getString("id")).append(".png\"></a>");
            if (second) {
                html.append("<h3 class=\"sTit\">").append(title.getString("title")).append("</h3><span class=\"sNum\">")
                        .append(episodes > 1 ? "全" + episodes + "集" : title.getString("year")).append("</span>");
            } else {
                html.append("<p class=\"sTit\">").append(title.getString("title")).append("</p><em class=\"emHot\">")
                        .append(title.getString("rate")).append("</em>");
            }
            html.append("</li>");
        }
        return page("分类", html.append("</ul>").toString());
    }

    private JSONObject find(String id) {
        for (JSONObject title : titles) {
            if (title.getString("id").equals(id)) {
                return title;
            }
        }
        return null;
    }

    private static MockResponse page(String heading, String body) {
        return StandIns.text(200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + heading
                + "</title></head><body><h1>" + heading + "</h1>" + body + "</body></html>");
    }
}
