package lib.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;

/**
 * Stand-in for the unserved HTTP helper library: query parameters, headers and an optional body
 * for one request.
 */
public class RequestParams {
    final Map<String, String> queryParams = new LinkedHashMap<>();
    final Headers.Builder headers = new Headers.Builder();
    MediaType bodyType;
    String body;

    /** Adds a query parameter; a later put with the same name replaces the value. */
    public void put(String name, String value) {
        queryParams.put(name, value);
    }

    public void put(String name, int value) {
        queryParams.put(name, String.valueOf(value));
    }

    public void addHeader(String name, String value) {
        headers.add(name, value);
    }

    /** Sets the body sent by PUT; mediaType is a Content-Type value such as "application/json". */
    public void setBody(String mediaType, String body) {
        this.bodyType = MediaType.parse(mediaType);
        this.body = body;
    }
}
