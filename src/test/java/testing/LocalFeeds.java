package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

/**
 * Serves the app's http:// feeds from a local MockWebServer: the JVM reaches it through the
 * standard http.proxyHost/http.proxyPort settings, so no URL in the code changes. Each request is
 * answered by the longest registered URL prefix it starts with, else 404. https:// URLs are only
 * recorded: the JVM's proxy selector sends them here too, where their tunnel is refused.
 */
public class LocalFeeds extends ExternalResource {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> routes = new LinkedHashMap<String, MockResponse>();
    /** Absolute URLs asked for, in order, with the body of each (for POSTs). */
    public final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> https = Collections.synchronizedList(new ArrayList<String>());
    private ProxySelector proxies;

    public LocalFeeds serve(String urlPrefix, String body) {
        return serve(urlPrefix, new MockResponse().setBody(body));
    }

    public LocalFeeds serve(String urlPrefix, MockResponse response) {
        routes.put(urlPrefix, response);
        return this;
    }

    /** The base URL of the local server itself, for settings that name a server. */
    public String localUrl() {
        return server.url("/").toString().replaceAll("/$", "");
    }

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) return new MockResponse().setResponseCode(404);
                String url = request.getRequestLine().split(" ")[1];
                if (url.startsWith("/")) url = localUrl() + url;
                urls.add(url);
                bodies.add(request.getBody().readUtf8());
                String best = null;
                for (String prefix : routes.keySet())
                    if (url.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
                return best == null ? new MockResponse().setResponseCode(404) : routes.get(best);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (!"https".equals(uri.getScheme())) return proxies.select(uri);
                https.add(uri.toString());
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.getHostName(), server.getPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @Override
    protected void after() {
        ProxySelector.setDefault(proxies);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** Runs the main looper (and so AsyncTask results) until the condition holds, or fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
