package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Google AJAX local search service: finds the places of a data file whose name
 * holds the keyword (the part of q before the first space; the app appends city and country) and
 * answers one page of them (start, rsz) in the service's JSON.
 */
final class LocalSearch implements HttpHandler {
    private final List<String[]> places = new ArrayList<String[]>();

    /** Lines of name, address, phone (may be empty), latitude, longitude, tab-separated. */
    LocalSearch(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split("\t", -1));
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Servers.params(exchange.getRequestURI().getRawQuery());
        String keyword = query.get("q").trim().split(" ")[0];
        int start = Integer.parseInt(query.get("start"));
        int size = Integer.parseInt(query.get("rsz"));
        List<String[]> found = new ArrayList<String[]>();
        for (String[] place : places) {
            if (place[0].contains(keyword)) {
                found.add(place);
            }
        }
        try {
            JSONArray results = new JSONArray();
            for (int i = start; i < Math.min(found.size(), start + size); i++) {
                String[] place = found.get(i);
                JSONObject result = new JSONObject();
                result.put("titleNoFormatting", place[0]);
                result.put("streetAddress", place[1]);
                if (!place[2].isEmpty()) {
                    result.put("phoneNumbers",
                            new JSONArray().put(new JSONObject().put("number", place[2])));
                }
                result.put("lat", place[3]);
                result.put("lng", place[4]);
                results.put(result);
            }
            JSONObject cursor = new JSONObject().put("currentPageIndex", start / size);
            JSONObject data = new JSONObject().put("results", results).put("cursor", cursor);
            Servers.json(exchange, HttpURLConnection.HTTP_OK, new JSONObject().put("responseData", data)
                    .put("responseStatus", 200).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
