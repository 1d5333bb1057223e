package lib.net.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the unserved HTTP helper library: delivers the response body parsed as a fastjson
 * JSONObject. A body that is not a JSON object goes to onFailure.
 */
public class JsonResponseHandler extends ResponseHandler<JSONObject> {
    @Override
    JSONObject parse(String body) {
        JSONObject object = JSON.parseObject(body);
        if (object == null) {
            throw new JSONException("empty JSON body");
        }
        return object;
    }
}
