/*
 * Performs one GET request and returns its body as a UTF-8 string. prepare() opens the connection
 * and must be called before sendAndReadString(), which reads to end of stream and disconnects even
 * if reading fails.
 */
package ralledor.ralledor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
    private final URL url;
    private HttpURLConnection connection;

    public HttpRequest(String url) throws IOException {
        this.url = new URL(url);
    }

    public HttpRequest prepare() throws IOException {
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        return this;
    }

    public String sendAndReadString() throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Writes only the n bytes this read filled; -1 marks the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
