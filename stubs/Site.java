/*
 * Stand-in for the IPTV site that the app talks to, which can't be had here: its login API,
 * its status panel and its web portal. The three hosts are pointed at this machine by
 * stubs/hosts; it serves http on port 80 and https on port 443 with the build's certificate
 * (the key store given as javax.net.ssl.trustStore). Accounts and channels are the data in
 * stubs/site.properties. The status panel answers the system property site.panel (default 1);
 * the login API answers an error page while the system property site.api is 0.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Site {
    private static final String PORTAL = "https://m.webtv-portal.example/webtv/";
    private static final Pattern PART = Pattern.compile("(?s)name=\"([^\"]*)\".*?\r\n\r\n(.*)\r\n$");
    private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();
    private static final Properties DATA = new Properties();
    private static HttpServer http;
    private static HttpsServer https;

    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/site.properties"), UTF_8)) {
            DATA.load(in);
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", Site::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
        String type = "text/html; charset=utf-8";
        String body;
        switch (exchange.getRequestURI().getPath()) {
            case "/webtv/api/giris.php":
                if ("0".equals(System.getProperty("site.api"))) {
                    body = "<html><body>Sunucu hatası.</body></html>";
                    break;
                }
                Map<String, String> form = multipart(exchange);
                boolean ok = "1".equals(form.get("login")) && known(form.get("username"), form.get("password"));
                type = "application/json";
                body = "{\"status\":" + (ok ? 1 : 0) + "}";
                break;
            case "/gonderbildir/admin/durum.php":
                type = "text/plain";
                body = System.getProperty("site.panel", "1") + "\n";
                break;
            case "/webtv/mlogin23.php":
                if (!known(query.get("username"), query.get("password"))) {
                    body = "<html><body>Giriş başarısız.</body></html>";
                    break;
                }
                String session = UUID.randomUUID().toString();
                SESSIONS.add(session);
                exchange.getResponseHeaders().add("Set-Cookie", "oturum=" + session + "; Path=/");
                StringBuilder links = new StringBuilder("<html><body>");
                for (String key : new TreeSet<>(DATA.stringPropertyNames())) {
                    if (key.startsWith("channel.")) {
                        String id = key.substring("channel.".length());
                        links.append("<a href=\"").append(PORTAL).append("oynat.php?id=").append(id)
                                .append("\">Kanal ").append(id).append("</a><br/>");
                    }
                }
                body = links.append("</body></html>").toString();
                break;
            case "/webtv/oynat.php":
                String stream = inSession(exchange) ? DATA.getProperty("channel." + query.get("id")) : null;
                body = stream == null ? "<html><body>Yayın bulunamadı.</body></html>"
                        : "<html><body><video src=\"" + stream + "\"></video></body></html>";
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static boolean known(String user, String password) {
        return user != null && password != null && password.equals(DATA.getProperty("user." + user));
    }

    private static boolean inSession(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";\\s*")) {
            if (cookie.startsWith("oturum=") && SESSIONS.contains(cookie.substring("oturum=".length()))) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> fields(String query) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return fields;
    }

    private static Map<String, String> multipart(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> fields = new HashMap<>();
        int boundary = type.indexOf("boundary=");
        if (boundary >= 0) {
            for (String part : body.split(Pattern.quote("--" + type.substring(boundary + 9)))) {
                Matcher m = PART.matcher(part);
                if (m.find()) {
                    fields.put(m.group(1), m.group(2));
                }
            }
        }
        return fields;
    }
}
