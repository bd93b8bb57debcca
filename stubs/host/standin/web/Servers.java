package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in web servers on 127.0.0.1: the local search service (LocalSearch) and the microblog API
 * (Weibo). start() runs them once per JVM and points the app's address settings at them.
 */
public final class Servers {
    /** Address settings the app reads (control/Search, ShareToActivity, OAuth2). */
    public static final String SEARCH_URL = "navi.search.url";
    public static final String WEIBO_TOKEN_URL = "navi.weibo.token.url";
    public static final String WEIBO_USERS_URL = "navi.weibo.users.url";

    /**
     * Starts both servers unless an earlier start in this JVM did. The settings are JVM-wide while
     * each Robolectric sandbox loads this class afresh, so the settings themselves mark the start.
     */
    public static synchronized void start() {
        if (System.getProperty(SEARCH_URL) != null) {
            return;
        }
        try {
            HttpServer search = create();
            search.createContext("/ajax/services/search/local",
                    new LocalSearch(new File("stubs/data/places.txt")));
            search.start();
            HttpServer weibo = create();
            String base = "http://127.0.0.1:" + weibo.getAddress().getPort() + "/";
            weibo.createContext("/", new Weibo(base));
            weibo.start();
            System.setProperty(WEIBO_TOKEN_URL, base + "oauth2/access_token");
            System.setProperty(WEIBO_USERS_URL, base + "2/users/show.json");
            System.setProperty(SEARCH_URL, "http://127.0.0.1:" + search.getAddress().getPort()
                    + "/ajax/services/search/local");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static HttpServer create() throws IOException {
        return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    }

    /** Decodes "a=b&c=d" (URL-encoded UTF-8) into a map. */
    static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)),
                        eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Answers with a JSON text, non-ASCII characters written as \\u escapes. */
    static void json(HttpExchange exchange, int code, String json) throws IOException {
        StringBuilder ascii = new StringBuilder();
        for (char c : json.toCharArray()) {
            ascii.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        reply(exchange, code, "application/json; charset=utf-8",
                ascii.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
