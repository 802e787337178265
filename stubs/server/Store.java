// Part of the stand-in for the app's server (StandIn): everything it knows, in memory. Loaded from
// the data folder (each NAME.json a table: users, videos, topics, songs...; files/ the media it
// serves), then changed by what the app sends in the run: likes, comments, follows, uploads.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class Store {
    private final File dir;
    private final Map<String, JsonElement> tables = new HashMap<String, JsonElement>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /** Sign-in tokens, each to its user's id. */
    private final Map<String, Long> tokens = new HashMap<String, Long>();

    Store(File dir) {
        this.dir = dir;
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IllegalArgumentException("stand-in: no data folder " + dir.getAbsolutePath());
        }
        for (File file : files) {
            if (file.getName().endsWith(".json")) {
                try {
                    tables.put(file.getName().substring(0, file.getName().length() - 5),
                            JsonParser.parseString(new String(StandIn.read(file), StandardCharsets.UTF_8)));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** A table of rows (NAME.json holding an array); an empty one that the run fills when there is none. */
    public synchronized JsonArray list(String name) {
        JsonElement table = tables.get(name);
        if (table == null || !table.isJsonArray()) {
            table = new JsonArray();
            tables.put(name, table);
        }
        return table.getAsJsonArray();
    }

    /** A table of settings (NAME.json holding an object). */
    public synchronized JsonObject object(String name) {
        JsonElement table = tables.get(name);
        if (table == null || !table.isJsonObject()) {
            table = new JsonObject();
            tables.put(name, table);
        }
        return table.getAsJsonObject();
    }

    /** The rows of a table whose field reads value. */
    public List<JsonObject> where(String table, String field, Object value) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : list(table)) {
            JsonElement has = row.getAsJsonObject().get(field);
            if (has != null && !has.isJsonNull() && has.getAsString().equals(String.valueOf(value))) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The first row whose field reads value, or null. */
    public JsonObject find(String table, String field, Object value) {
        List<JsonObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** One more than the largest id in the table. */
    public long nextId(String table) {
        long max = 0;
        for (JsonElement row : list(table)) {
            JsonElement id = row.getAsJsonObject().get("id");
            if (id != null && id.isJsonPrimitive()) {
                max = Math.max(max, id.getAsLong());
            }
        }
        return max + 1;
    }

    /** Keeps an uploaded file; returns the name under which /files/ serves it. */
    public synchronized String keep(String fileName, byte[] bytes) {
        String extension = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String name = "up-" + UUID.randomUUID().toString().substring(0, 8) + extension;
        uploads.put(name, bytes);
        return name;
    }

    /** Keeps an uploaded file under the name that the app chose for it; returns that name. */
    public synchronized String keepAs(String name, byte[] bytes) {
        uploads.put(name, bytes);
        return name;
    }

    public synchronized byte[] uploaded(String name) {
        return uploads.get(name);
    }

    /** A new sign-in token for the user. */
    public synchronized String signIn(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** The user that the token signs in, or 0. */
    public synchronized long userOf(String token) {
        Long userId = token == null ? null : tokens.get(token);
        return userId == null ? 0 : userId;
    }

    public synchronized void signOut(String token) {
        tokens.remove(token);
    }

    synchronized Reply serve(String name) {
        byte[] bytes = uploads.get(name);
        if (bytes == null) {
            File file = new File(new File(dir, "files"), name);
            if (name.contains("..") || !file.isFile()) {
                return Reply.status(404, "{\"code\":404,\"error_msg\":\"no such file\"}");
            }
            try {
                bytes = StandIn.read(file);
            } catch (IOException e) {
                return Reply.status(500, "{\"code\":500}");
            }
        }
        return Reply.file(typeOf(name), bytes);
    }

    private static String typeOf(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        } else if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (lower.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (lower.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
