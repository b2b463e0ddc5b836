/*
 * Stand-in for the toilet server, which can't be had here: a small working server for the paths
 * under /app-apis/flush/ that the app calls. It keeps toilets, ratings and reports in memory and
 * answers from them. The app's host names reach it through a hosts file (stubs/hosts).
 *
 * Start: ToiletServer [port] [toilets.json], where the file holds a JSON array of toilets
 * (name, latitude, longitude, address, fee, key, disabled; id optional).
 */
package toiletserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ToiletServer {
    private static final String ROOT = "/app-apis/flush/";

    private static final class Toilet {
        int id, fee, key, disabled;
        double latitude, longitude;
        String name, address;
        boolean closed;
        final List<Integer> ratings = new ArrayList<>();
    }

    private final HttpServer server;
    private final List<Toilet> toilets = new ArrayList<>();
    private int nextId = 1;

    public ToiletServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets every toilet. */
    public synchronized void reset() {
        toilets.clear();
        nextId = 1;
    }

    /** Adds the toilets of a JSON array; an entry without an id gets a new one. */
    public synchronized void load(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Map<String, String> form = new HashMap<>();
            for (String k : new String[]{"name", "address", "latitude", "longitude", "fee", "key", "disabled"}) {
                form.put(k, o.optString(k, "0"));
            }
            Toilet t = add(form);
            if (o.has("id")) {
                t.id = o.getInt("id");
                nextId = Math.max(nextId, t.id + 1);
            }
        }
    }

    private Toilet add(Map<String, String> form) {
        Toilet t = new Toilet();
        t.id = nextId++;
        t.name = form.getOrDefault("name", "");
        t.address = form.getOrDefault("address", "");
        t.latitude = Double.parseDouble(form.get("latitude"));
        t.longitude = Double.parseDouble(form.get("longitude"));
        t.fee = Integer.parseInt(form.get("fee"));
        t.key = Integer.parseInt(form.get("key"));
        t.disabled = Integer.parseInt(form.get("disabled"));
        toilets.add(t);
        return t;
    }

    private Toilet find(Map<String, String> form) {
        int id = Integer.parseInt(form.get("id"));
        for (Toilet t : toilets) if (t.id == id) return t;
        throw new IllegalArgumentException("no toilet " + id);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The open toilets within 0.4 degrees, nearest first, 20 at most, as the offline query. */
    private String near(Map<String, String> query) throws JSONException {
        double lat = Double.parseDouble(query.get("latitude"));
        double lng = Double.parseDouble(query.get("longitude"));
        boolean free = "1".equals(query.get("free"));
        boolean disabled = "1".equals(query.get("disabled"));
        List<Toilet> found = new ArrayList<>();
        for (Toilet t : toilets) {
            if (t.closed || Math.abs(t.latitude - lat) >= 0.4 || Math.abs(t.longitude - lng) >= 0.4) continue;
            if (free && t.fee != 0 && t.fee != -1) continue;
            if (disabled && t.disabled != 1 && t.disabled != -1) continue;
            found.add(t);
        }
        found.sort(Comparator.comparingDouble(t -> Math.abs(t.latitude - lat) + Math.abs(t.longitude - lng)));
        JSONArray array = new JSONArray();
        for (Toilet t : found.subList(0, Math.min(20, found.size()))) {
            double rating = t.ratings.stream().mapToInt(Integer::intValue).average().orElse(0);
            array.put(new JSONObject().put("id", t.id).put("name", t.name).put("latitude", t.latitude)
                    .put("longitude", t.longitude).put("address", t.address).put("fee", t.fee)
                    .put("key", t.key).put("disabled", t.disabled).put("rating", rating));
        }
        return array.toString();
    }

    private synchronized String answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "get.php":
                return near(form);
            case "add_toilet.php":
                return "{\"id\":" + add(form).id + "}";
            case "rate_toilet.php":
                find(form).ratings.add(Integer.parseInt(form.get("rating")));
                return "{\"success\":1}";
            case "change-rating.php": {
                List<Integer> ratings = find(form).ratings;
                ratings.remove(Integer.valueOf(form.get("prev")));
                ratings.add(Integer.parseInt(form.get("new")));
                return "{\"success\":1}";
            }
            case "report_toilet.php": {
                Toilet t = find(form);
                if ("1".equals(form.get("closed"))) {
                    t.closed = true;
                } else {
                    t.fee = Integer.parseInt(form.get("fee"));
                    t.key = Integer.parseInt(form.get("key"));
                    t.disabled = Integer.parseInt(form.get("disabled"));
                    if (form.containsKey("name")) t.name = form.get("name");
                }
                return "{\"success\":1}";
            }
            default:
                return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int status;
        String body;
        try {
            body = answer(path, form);
            status = body == null ? 404 : 200;
        } catch (RuntimeException | JSONException e) {
            body = "{\"error\":\"" + e.getMessage() + "\"}";
            status = 400;
        }
        if (body == null) body = "{\"error\":\"not found\"}";
        System.out.println("toilet server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        ToiletServer server = new ToiletServer(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        if (args.length > 1) server.load(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println("toilet server: listening on 127.0.0.1:" + server.server.getAddress().getPort());
    }
}
