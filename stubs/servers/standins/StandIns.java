package standins;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.HttpUrl;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Network plumbing for runs and tests, not a stand-in itself: surefire starts this listener once per
 * test JVM. It runs two local servers on the proxy ports that surefire's system properties name
 * (plain http on http.proxyPort, https through CONNECT tunnels on https.proxyPort), so every
 * outbound request of the JVM ends here, and routes each request by its Host header to the stand-in
 * registered for that host. A host without a stand-in gets 502; nothing leaves the machine.
 */
public class StandIns extends RunListener {
    private static final Map<String, Dispatcher> HOSTS = new HashMap<>();
    private static boolean started;
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // one log line per request would bury the test output
        SERVER_LOG.setLevel(Level.WARNING);
        // JDK TLS must be set up before Robolectric puts Conscrypt first among the providers.
        SSLContext tls = SSLContext.getDefault();
        tls.createSSLEngine();
        Dispatcher router = new Router();
        MockWebServer http = new MockWebServer();
        http.setDispatcher(router);
        http.start(Integer.getInteger("http.proxyPort"));
        MockWebServer https = new MockWebServer();
        https.useHttps(tls.getSocketFactory(), true);
        https.setProtocolNegotiationEnabled(false);
        https.setDispatcher(router);
        https.start(Integer.getInteger("https.proxyPort"));
        Douban.register();
        Bmob.register();
        IcanTv.register();
        BaiduSuggest.register();
        OldApi.register();
        VodSite.register();
    }

    /** Hands the requests for host (no port) to dispatcher. */
    static synchronized void register(String host, Dispatcher dispatcher) {
        HOSTS.put(host, dispatcher);
    }

    /** A file under stubs/servers/standins/data, read from the project directory. */
    static byte[] data(String name) throws IOException {
        return Files.readAllBytes(Paths.get(System.getProperty("basedir", "."), "stubs/servers/standins/data", name));
    }

    /** A JSON array data file as a list of objects. */
    static List<JSONObject> objects(String name) throws IOException {
        return JSON.parseArray(new String(data(name), StandardCharsets.UTF_8), JSONObject.class);
    }

    /** The request's URL as the client asked for it: its Host header and target. */
    static HttpUrl url(RecordedRequest request) {
        return HttpUrl.parse("http://" + request.getHeader("Host") + target(request));
    }

    /** A UTF-8 text answer of the given type ("text/html", "application/json", ...). */
    static MockResponse text(int code, String type, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", type + "; charset=utf-8").setBody(body);
    }

    /** The request's target path: "http://host/path" as a proxy receives it becomes "/path". */
    public static String target(RecordedRequest request) {
        String line = request.getRequestLine();
        String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
        int scheme = target.indexOf("://");
        if (scheme >= 0) {
            int slash = target.indexOf('/', scheme + 3);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        return target;
    }

    private static class Router extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
            if ("CONNECT".equals(request.getMethod())) {
                return new MockResponse();
            }
            String host = request.getHeader("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            Dispatcher dispatcher;
            synchronized (StandIns.class) {
                dispatcher = HOSTS.get(host);
            }
            if (dispatcher == null) {
                return new MockResponse().setResponseCode(502).setBody("no stand-in for " + host);
            }
            return dispatcher.dispatch(request);
        }

        @Override
        public MockResponse peek() {
            // A CONNECT is answered, then the tunnel turns into TLS.
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
    }
}
