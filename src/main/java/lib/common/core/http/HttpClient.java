/*
 * A single shared client that runs blocking GET and POST requests and returns the response body as
 * a string. The headers set on it apply to every later request from any caller until they are
 * replaced. Any connect, I/O or runtime failure, and any non-2xx status, ends as null, and the
 * connection is always disconnected.
 */
package lib.common.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP over HttpURLConnection (so the JVM's proxy settings apply). A request answers the
 * response body, or null when it fails or the server answers an error status.
 */
public class HttpClient {
    private static HttpClient instance;
    private Headers headers;

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public String get(String url) {
        return request("GET", url, null);
    }

    public String post(String url, String body) {
        return request("POST", url, body);
    }

    private String request(String method, String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each get 15 seconds; a timeout throws an IOException, so the
            // request returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.values.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                // Only requests with a body switch to output; GET passes null and sends no body.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Integer division by 100 keeps the status class: 204 gives 2 and passes, while 301
            // gives 3 and 404 gives 4, and both return null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            in.close();
            // The body is decoded once, after all bytes have arrived, so a multi-byte UTF-8
            // character split across two 4096-byte reads still decodes correctly.
            return bytes.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
