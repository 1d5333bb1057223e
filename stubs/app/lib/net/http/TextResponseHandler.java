package lib.net.http;

/**
 * Stand-in for the unserved HTTP helper library: delivers the response body as text.
 */
public class TextResponseHandler extends ResponseHandler<String> {
    @Override
    String parse(String body) {
        return body;
    }
}
