package standins;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the Bmob REST API (api.bmob.cn and api2.bmob.cn, one backend under two names): its
 * classes of objects are kept in memory, seeded from data/bmob.json. GET /1/classes/<class> lists
 * a class as {"results":[...]} (limit, skip, order such as "-createdAt"); GET
 * /1/classes/<class>/<id> reads one object; PUT /1/classes/<class>/<id> sets the body's fields and
 * applies {"__op":"Increment","amount":n}. A request without the application id and REST key
 * headers gets 401.
 */
class Bmob extends Dispatcher {
    /**
     * Objects live only in this process's memory, so changes made by PUT are lost when it ends,
     * unlike the real backend, which stores them.
     */
    private final Map<String, List<JSONObject>> classes = new HashMap<>();

    static void register() throws IOException {
        Bmob bmob = new Bmob();
        JSONObject seed = JSON.parseObject(new String(StandIns.data("bmob.json"), StandardCharsets.UTF_8));
        for (String name : seed.keySet()) {
            bmob.classes.put(name, seed.getJSONArray(name).toJavaList(JSONObject.class));
        }
        StandIns.register("api.bmob.cn", bmob);
        StandIns.register("api2.bmob.cn", bmob);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        // Only the presence of the two headers is checked, not their values, whereas the real Bmob
        // API rejects a wrong application id or REST key.
        if (request.getHeader("X-Bmob-Application-Id") == null || request.getHeader("X-Bmob-REST-API-Key") == null) {
            return error(401, 401, "unauthorized");
        }
        HttpUrl url = StandIns.url(request);
        List<String> path = url.pathSegments();
        if (path.size() < 3 || path.size() > 4 || !path.get(0).equals("1") || !path.get(1).equals("classes")) {
            return error(404, 404, "not found");
        }
        List<JSONObject> objects = classes.get(path.get(2));
        if (objects == null) {
            objects = new ArrayList<>();
        }
        if (path.size() == 3 && request.getMethod().equals("GET")) {
            return list(objects, url);
        }
        String id = path.size() == 4 ? path.get(3) : "";
        JSONObject object = null;
        for (JSONObject candidate : objects) {
            if (candidate.getString("objectId").equals(id)) {
                object = candidate;
            }
        }
        if (object == null) {
            return error(404, 101, "object not found for " + id + ".");
        }
        if (request.getMethod().equals("GET")) {
            return StandIns.text(200, "application/json", object.toJSONString());
        }
        if (request.getMethod().equals("PUT")) {
            return update(object, JSON.parseObject(request.getBody().readUtf8()));
        }
        return error(405, 405, "method not allowed");
    }

    private MockResponse list(List<JSONObject> objects, HttpUrl url) {
        List<JSONObject> sorted = new ArrayList<>(objects);
        String order = url.queryParameter("order");
        if (order != null) {
            final String[] keys = order.split(",");
            Collections.sort(sorted, (a, b) -> {
                for (String key : keys) {
                    boolean descending = key.startsWith("-");
                    String field = descending ? key.substring(1) : key;
                    int c = compare(a.get(field), b.get(field));
                    if (c != 0) {
                        return descending ? -c : c;
                    }
                }
                return 0;
            });
        }
        int skip = url.queryParameter("skip") == null ? 0 : Integer.parseInt(url.queryParameter("skip"));
        int limit = url.queryParameter("limit") == null ? 100 : Integer.parseInt(url.queryParameter("limit"));
        JSONObject body = new JSONObject();
        body.put("results", sorted.subList(Math.min(skip, sorted.size()), Math.min(skip + limit, sorted.size())));
        return StandIns.text(200, "application/json", body.toJSONString());
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a.toString().compareTo(b.toString());
    }

    private MockResponse update(JSONObject object, JSONObject changes) {
        for (String field : changes.keySet()) {
            Object value = changes.get(field);
            if (value instanceof JSONObject && "Increment".equals(((JSONObject) value).getString("__op"))) {
                object.put(field, object.getLongValue(field) + ((JSONObject) value).getLongValue("amount"));
            } else {
                object.put(field, value);
            }
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        object.put("updatedAt", now);
        JSONObject body = new JSONObject();
        body.put("updatedAt", now);
        return StandIns.text(200, "application/json", body.toJSONString());
    }

    private static MockResponse error(int status, int code, String message) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("error", message);
        return StandIns.text(status, "application/json", body.toJSONString());
    }
}
