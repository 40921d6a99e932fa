// Local replacement for the two servers the app talks to, which can't be reached here: the VK API
// (users.get, friends.get and the friends' photo files) and the Azure Mobile Services backend
// (tables User, UserOptions and Device, and the options object at /api/options). It serves plain
// HTTP on 127.0.0.1 and works from the data file it is seeded with (stubs/data.json).
package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {
    private static final Pattern TERM = Pattern.compile("(\\w+) eq \\('([^']*)'\\)");

    private final HttpServer mServer;
    private final JsonObject mData;
    private final File mPhotos;

    /**
     * Port 0 takes a free port.
     */
    public ReplacementServer(File dataFile, int port) throws IOException {
        try (FileReader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            mData = new Gson().fromJson(reader, JsonObject.class);
        }
        mPhotos = new File(dataFile.getParentFile(), "photos");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The rows of a backend table, as the server keeps them.
     */
    public synchronized JsonArray getRows(String table) {
        JsonObject tables = mData.getAsJsonObject("tables");
        if (!tables.has(table)) {
            tables.add(table, new JsonArray());
        }
        return tables.getAsJsonArray(table);
    }

    /**
     * Unlike a real server, this handles requests one at a time, because the method is
     * synchronized.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        if (path[0].equals("method") && path.length == 2) {
            sendJson(exchange, 200, vkMethod(path[1], query));
        } else if (path[0].equals("photos") && path.length == 2 && new File(mPhotos, path[1]).isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(mPhotos, path[1]).toPath()));
        } else if (path[0].equals("api") && path.length == 2 && path[1].equals("options")) {
            sendJson(exchange, 200, mData.get("options"));
        } else if (path[0].equals("tables") && path.length == 2 && method.equals("GET")) {
            // Unlike the Azure backend, which pages results and honours query options such as $top
            // and $orderby, this returns every matching row and reads only $filter.
            JsonArray found = new JsonArray();
            for (JsonElement row : getRows(path[1])) {
                if (matches(row.getAsJsonObject(), query.get("$filter"))) {
                    found.add(row);
                }
            }
            sendJson(exchange, 200, found);
        } else if (path[0].equals("tables") && path.length == 2 && method.equals("POST")) {
            JsonObject row = readBody(exchange);
            if (!row.has("id") || row.get("id").getAsString().isEmpty()) {
                row.addProperty("id", UUID.randomUUID().toString());
            }
            getRows(path[1]).add(row);
            sendJson(exchange, 201, row);
        } else if (path[0].equals("tables") && path.length == 3 && method.equals("PATCH")) {
            JsonObject changes = readBody(exchange);
            for (JsonElement element : getRows(path[1])) {
                JsonObject row = element.getAsJsonObject();
                if (row.get("id").getAsString().equals(path[2])) {
                    for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                        if (!change.getKey().equals("id")) {
                            row.add(change.getKey(), change.getValue());
                        }
                    }
                    sendJson(exchange, 200, row);
                    return;
                }
            }
            sendJson(exchange, 404, error("No row " + path[2]));
        } else {
            sendJson(exchange, 404, error("Not found"));
        }
    }

    /**
     * VK's users.get and friends.get for a known access token; VK's error object otherwise.
     */
    private JsonElement vkMethod(String name, Map<String, String> query) {
        JsonObject answer = new JsonObject();
        if (findUser("access_token", query.get("access_token")) == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error_code", 5);
            error.addProperty("error_msg", "User authorization failed");
            answer.add("error", error);
            return answer;
        }
        JsonObject user = findUser("id", query.get("user_id"));
        if (name.equals("users.get") && user != null) {
            JsonArray response = new JsonArray();
            response.add(person(user));
            answer.add("response", response);
        } else if (name.equals("friends.get") && user != null) {
            JsonArray items = new JsonArray();
            // Unlike VK, whose friends.get gives only ids unless fields are asked for, each item
            // here carries names and a photo URL on this server, whatever the query.
            for (JsonElement friendId : user.getAsJsonArray("friends")) {
                JsonObject friend = person(findUser("id", friendId.getAsString()));
                friend.addProperty("photo", getUrl() + "/photos/" + friendId.getAsString() + ".png");
                items.add(friend);
            }
            JsonObject response = new JsonObject();
            response.addProperty("count", items.size());
            response.add("items", items);
            answer.add("response", response);
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("error_code", 100);
            error.addProperty("error_msg", "One of the parameters specified was missing or invalid");
            answer.add("error", error);
        }
        return answer;
    }

    private JsonObject findUser(String field, String value) {
        for (JsonElement user : mData.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get(field).getAsString().equals(value)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject person(JsonObject user) {
        JsonObject person = new JsonObject();
        person.add("id", user.get("id"));
        person.add("first_name", user.get("first_name"));
        person.add("last_name", user.get("last_name"));
        return person;
    }

    /**
     * The OData filter the app builds: "field eq ('value')" terms joined by " or ", each side of
     * which may join terms by " and ". No filter matches every row.
     */
    static boolean matches(JsonObject row, String filter) {
        if (filter == null) {
            return true;
        }
        // Unlike the OData the Azure backend accepts, there are no parentheses or other operators
        // here. A term of any other form never matches, so its alternative fails instead of the
        // request being rejected.
        for (String alternative : filter.split(" or ")) {
            boolean all = true;
            for (String term : alternative.split(" and ")) {
                Matcher matcher = TERM.matcher(term.trim());
                all &= matcher.matches() && row.has(matcher.group(1))
                        && row.get(matcher.group(1)).getAsString().equals(matcher.group(2));
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonObject.class);
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
