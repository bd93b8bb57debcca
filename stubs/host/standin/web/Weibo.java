/*
 * Accepts any non-empty user name and password, unlike the real service, which checks them; a new
 * name gets the next uid counting from 1000001, and every sign-in a fresh token. Posts are
 * answered with their text but neither kept nor published.
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Weibo API, a plain sign-in service: oauth2/access_token issues a token (and a
 * uid per user name) for a non-empty user and password; 2/users/show.json names the token's user
 * and an avatar it serves (avatar/<uid>.png, a colour made from the uid); 2/statuses/update.json
 * and 2/statuses/upload.json (with a picture) accept posts with an issued token. Anything else
 * is 400.
 */
final class Weibo implements HttpHandler {
    private final String base;
    private final Map<String, String> names = new HashMap<String, String>(); // uid -> user
    private final Map<String, String> uids = new HashMap<String, String>(); // user -> uid
    private final Map<String, String> tokens = new HashMap<String, String>(); // token -> uid

    Weibo(String base) {
        this.base = base;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.equals("/oauth2/access_token")) {
                Map<String, String> form = Servers.params(new String(body, StandardCharsets.UTF_8));
                String user = form.get("username");
                String password = form.get("password");
                if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
                    error(exchange, "username and password required");
                    return;
                }
                if (!uids.containsKey(user)) {
                    String uid = String.valueOf(1000001 + uids.size());
                    uids.put(user, uid);
                    names.put(uid, user);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, uids.get(user));
                // expires_in is fixed at 86400 seconds, one day, but nothing here checks it, so a
                // token stays valid as long as the server runs.
                Servers.json(exchange, HttpURLConnection.HTTP_OK, new JSONObject().put("access_token", token)
                        .put("expires_in", 86400).put("uid", uids.get(user)).toString());
            } else if (path.equals("/2/users/show.json")) {
                Map<String, String> query = Servers.params(exchange.getRequestURI().getRawQuery());
                String uid = tokens.get(query.get("access_token"));
                if (uid == null || !uid.equals(query.get("uid"))) {
                    error(exchange, "invalid access_token or uid");
                    return;
                }
                Servers.json(exchange, HttpURLConnection.HTTP_OK, new JSONObject().put("id", uid)
                        .put("screen_name", names.get(uid))
                        .put("profile_image_url", base + "avatar/" + uid + ".png").toString());
            } else if (path.startsWith("/avatar/") && names.containsKey(avatarUid(path))) {
                // The avatar is a plain 50 by 50 PNG of one colour taken from the uid's hash, not
                // a picture the user chose.
                Servers.reply(exchange, HttpURLConnection.HTTP_OK, "image/png", avatar(avatarUid(path)));
            } else if (path.equals("/2/statuses/update.json")) {
                Map<String, String> form = Servers.params(new String(body, StandardCharsets.UTF_8));
                post(exchange, form.get("access_token"), form.get("status"), true);
            } else if (path.equals("/2/statuses/upload.json")) {
                Map<String, String> parts = multipart(exchange, body);
                post(exchange, parts.get("access_token"), parts.get("status"),
                        parts.containsKey("pic") && !parts.get("pic").isEmpty());
            } else {
                error(exchange, "no such address: " + path);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void post(HttpExchange exchange, String token, String status, boolean complete)
            throws IOException, JSONException {
        if (!tokens.containsKey(token) || !complete) {
            error(exchange, "invalid access_token or missing picture");
            return;
        }
        Servers.json(exchange, HttpURLConnection.HTTP_OK, new JSONObject().put("text", status)
                .put("user", new JSONObject().put("id", tokens.get(token))).toString());
    }

    private static void error(HttpExchange exchange, String message) throws IOException, JSONException {
        Servers.json(exchange, HttpURLConnection.HTTP_BAD_REQUEST, new JSONObject().put("error", message).toString());
    }

    private static String avatarUid(String path) {
        return path.substring("/avatar/".length()).replace(".png", "");
    }

    private static byte[] avatar(String uid) throws IOException {
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        int colour = uid.hashCode() * 0x9E3779B1; // spreads the uid's bits over the RGB bytes
        for (int y = 0; y < 50; y++) {
            for (int x = 0; x < 50; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** Parts of a multipart/form-data body by name; bytes kept one char each (ISO-8859-1). */
    private static Map<String, String> multipart(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.replaceAll(".*boundary=([^;]+).*", "$1");
        Map<String, String> parts = new HashMap<String, String>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headersEnd > 0 && name > 0 && name < headersEnd) {
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        part.substring(headersEnd + 4, part.length() - 2));
            }
        }
        return parts;
    }
}
