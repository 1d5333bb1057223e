package standins;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for suggestion.baidu.com: /su?wd=<typed text> answers
 * window.baidu.sug({"q":...,"p":false,"s":[...]}); with up to ten words of data/words.txt, those
 * starting with the text first, then those containing it.
 */
class BaiduSuggest extends Dispatcher {
    private final List<String> words;

    private BaiduSuggest() throws IOException {
        words = Arrays.asList(new String(StandIns.data("words.txt"), StandardCharsets.UTF_8).split("\n"));
    }

    static void register() throws IOException {
        StandIns.register("suggestion.baidu.com", new BaiduSuggest());
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = StandIns.url(request);
        if (!url.encodedPath().equals("/su")) {
            return StandIns.text(404, "text/html", "<html><body>404</body></html>");
        }
        String typed = url.queryParameter("wd") == null ? "" : url.queryParameter("wd").trim();
        List<String> found = new ArrayList<>();
        for (String word : words) {
            if (!typed.isEmpty() && word.startsWith(typed)) {
                found.add(word);
            }
        }
        for (String word : words) {
            if (!typed.isEmpty() && word.contains(typed) && !found.contains(word)) {
                found.add(word);
            }
        }
        JSONObject body = new JSONObject(true);
        body.put("q", typed);
        body.put("p", false);
        body.put("s", found.subList(0, Math.min(10, found.size())));
        return StandIns.text(200, "text/javascript", "window.baidu.sug(" + body.toJSONString() + ");");
    }
}
