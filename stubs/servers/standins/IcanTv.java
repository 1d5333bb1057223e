package standins;

import java.io.IOException;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for m.icantv.cn, the live-TV site. From data/channels.json it renders each channel list
 * page (/tvlist/*.html, /zt/*.html: links to the channels as li items under the first ".content",
 * the markup ChannelModel parses), an index of the lists at /, a page per channel
 * (/tv/<id>.html) with a player, and a live HLS playlist per channel (/live/<id>.m3u8) whose
 * window moves on with the clock over the two sample segments.
 */
class IcanTv extends Dispatcher {
    private final List<JSONObject> lists;
    private final byte[][] segments;

    private IcanTv() throws IOException {
        lists = StandIns.objects("channels.json");
        segments = new byte[][] {StandIns.data("media/seg0.ts"), StandIns.data("media/seg1.ts")};
    }

    static void register() throws IOException {
        StandIns.register("m.icantv.cn", new IcanTv());
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = StandIns.url(request).encodedPath();
        StringBuilder items = new StringBuilder();
        if (path.equals("/")) {
            for (JSONObject list : lists) {
                item(items, list.getString("path"), list.getString("title"));
            }
            return page("电视直播", "<div class=\"content\"><ul>" + items + "</ul></div>");
        }
        for (JSONObject list : lists) {
            List<JSONObject> channels = list.getJSONArray("channels").toJavaList(JSONObject.class);
            if (list.getString("path").equals(path)) {
                for (JSONObject channel : channels) {
                    item(items, "/tv/" + channel.getString("id") + ".html", channel.getString("name"));
                }
                return page(list.getString("title"), "<div class=\"content\"><ul>" + items + "</ul></div>");
            }
            for (JSONObject channel : channels) {
                String id = channel.getString("id");
                if (path.equals("/tv/" + id + ".html")) {
                    return page(channel.getString("name"), "<video src=\"/live/" + id + ".m3u8\" controls autoplay></video>");
                }
                if (path.equals("/live/" + id + ".m3u8")) {
                    return live(id);
                }
                if (path.matches("/live/" + id + "/\\d+\\.ts")) {
                    long sequence = Long.parseLong(path.replaceAll(".*/(\\d+)\\.ts", "$1"));
                    return new MockResponse().setHeader("Content-Type", "video/mp2t")
                            .setBody(new Buffer().write(segments[(int) (sequence % 2)]));
                }
            }
        }
        return StandIns.text(404, "text/html", "<html><body>404</body></html>");
    }

    /** Three one-second segments ending at the current second. */
    private static MockResponse live(String id) {
        long first = System.currentTimeMillis() / 1000 - 2;
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:")
                .append(first).append('\n');
        for (long sequence = first; sequence < first + 3; sequence++) {
            playlist.append("#EXTINF:1.0,\n").append(id).append('/').append(sequence).append(".ts\n");
        }
        return StandIns.text(200, "application/vnd.apple.mpegurl", playlist.toString());
    }

    private static void item(StringBuilder html, String href, String text) {
        html.append("<li><a href=\"").append(href).append("\">").append(text).append("</a></li>");
    }

    private static MockResponse page(String title, String content) {
        return StandIns.text(200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>");
    }
}
