/*
 * Fetches a URL's body as one string through HttpURLConnection; getHttpGet and getWidgetJSON both
 * go through getData, and getWidgetJSON parses the whole widget feed body as one JSONObject.
 */
package collection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking HTTP GETs for the feeds, so call it off the main thread. A status other than 2xx
 * throws IOException.
 */
public class HttpGetData {
    private static final String widgetFeed = "http://mobilweb.newspaper.example/json/widget/widget.json";

    public String getData(String url) throws IOException, URISyntaxException {
        HttpURLConnection con = (HttpURLConnection) new URI(url).toURL().openConnection();
        // Both timeouts are 10 s, so a stalled server ends the call with a SocketTimeoutException
        // instead of blocking it indefinitely.
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        try {
            String line;
            // readLine strips each line break and the lines are joined with nothing between them,
            // so a body "a\nb" comes back as "ab"; harmless for JSON, lossy for text where breaks
            // matter.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            // The finally block closes the reader and drops the connection even when a read throws
            // partway.
            reader.close();
            con.disconnect();
        }
        return sb.toString();
    }

    /**
     * Sends the GET and drops the answer.
     */
    public void getHttpGet(String url) throws IOException, URISyntaxException {
        getData(url);
    }

    public JSONObject getWidgetJSON() throws IOException, URISyntaxException, JSONException {
        return new JSONObject(getData(widgetFeed));
    }
}
