/*
 * Loads the posts from the newsportal.json resource once, sorts them newest first by comparing
 * their "date" strings, and starts an HTTP server on a free loopback port that port() reports.
 * Every request passes through handle, which waits delayMillis and then dispatches on the "json"
 * query parameter or on the path. list, find and submitComment synchronize on the instance because
 * they share the posts list and the comment counter, and submitComment appends to a post's
 * comments in memory. A bad number or malformed JSON gives a 400 carrying the exception text.
 * TokenServerStub reuses parse, send and readAll.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the news site's JSON API (Constants.WEBSITE_URL), which cannot be had here. It serves
 * the posts of its own data file, newsportal.json: posts of a category, recent posts, search over
 * titles and content, one post with its comments, and submit_comment, which stores the comment.
 * Images under /wp-content/uploads/ are all served from thumb.png. It listens on 127.0.0.1.
 */
public class NewsSiteStub {

    private final HttpServer server;
    private final List<JSONObject> posts = new ArrayList<>();
    private int nextCommentId = 1000;
    /** Milliseconds each answer is held back, as on a slow network. */
    public volatile int delayMillis;

    public NewsSiteStub() throws IOException, JSONException {
        JSONArray array = new JSONObject(new String(read("/newsportal.json"), StandardCharsets.UTF_8)).getJSONArray("posts");
        for (int i = 0; i < array.length(); i++)
            posts.add(array.getJSONObject(i));
        // newest first, as the site lists them
        Collections.sort(posts, (a, b) -> b.optString("date").compareTo(a.optString("date")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        try {
            Thread.sleep(delayMillis);
            if (path.startsWith("/wp-content/uploads/")) {
                send(exchange, 200, "image/png", read("/thumb.png"));
                return;
            }
            JSONObject answer;
            String json = query.get("json");
            if ("get_category_posts".equals(json)) {
                answer = list(query, Integer.parseInt(query.get("id")), null);
            } else if (path.equals("/api/get_recent_posts/")) {
                answer = list(query, null, null);
            } else if (path.equals("/api/get_search_results/")) {
                answer = list(query, null, query.get("s") == null ? "" : query.get("s").toLowerCase());
            } else if ("get_post".equals(json)) {
                JSONObject post = find(query.get("post_id"));
                answer = post == null ? error("Not found.") : new JSONObject().put("status", "ok").put("post", post);
            } else if (path.equals("/api/submit_comment/")) {
                answer = submitComment(query);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | NumberFormatException | InterruptedException e) {
            send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Posts of a category (or all), matching a search term (or all), newest first, up to "count".
     */
    private synchronized JSONObject list(Map<String, String> query, Integer categoryId, String term) throws JSONException {
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 10;
        JSONArray found = new JSONArray();
        for (JSONObject post : posts) {
            if (found.length() >= count)
                break;
            if (categoryId != null && !inCategory(post, categoryId))
                continue;
            if (term != null && !(post.optString("title").toLowerCase().contains(term)
                    || post.optString("content").toLowerCase().contains(term)))
                continue;
            found.put(post);
        }
        return new JSONObject().put("status", "ok").put("count", found.length()).put("posts", found);
    }

    private static boolean inCategory(JSONObject post, int categoryId) throws JSONException {
        JSONArray categories = post.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++)
            if (categories.getJSONObject(i).getInt("id") == categoryId)
                return true;
        return false;
    }

    private synchronized JSONObject find(String id) {
        for (JSONObject post : posts)
            if (String.valueOf(post.optInt("id")).equals(id))
                return post;
        return null;
    }

    private synchronized JSONObject submitComment(Map<String, String> query) throws JSONException {
        JSONObject post = find(query.get("post_id"));
        if (post == null)
            return error("Post not found.");
        for (String field : new String[]{"name", "email", "content"})
            if (query.get(field) == null || query.get(field).trim().isEmpty())
                return error("Please include all required arguments (name, email, content).");
        JSONObject comment = new JSONObject()
                .put("id", nextCommentId++)
                .put("name", query.get("name"))
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("content", "<p>" + query.get("content") + "</p>");
        post.getJSONArray("comments").put(comment);
        return new JSONObject().put("status", "ok").put("post_id", post.getInt("id")).put("id", comment.getInt("id"));
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("error", message);
    }

    static Map<String, String> parse(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        if (rawQuery == null)
            return values;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = NewsSiteStub.class.getResourceAsStream(resource)) {
            return readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0)
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}
