/*
 * Stands in for the school's API server (its database and SMS gateway): the in-memory store the
 * replacement server answers from, seeded from seed.json beside this file, plus the files it
 * keeps (uploads and the seeded assets) and the registration codes it "sends" by SMS.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

    static final String[] SEED_DIRS = {"stubs/server/schoolserver", "../stubs/server/schoolserver",
            "schoolserver"};

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private Path dir;

    /** Reads seed.json from the first of SEED_DIRS (relative to the working dir) that has it. */
    static Store load() {
        Store s = new Store();
        for (String d : SEED_DIRS) {
            Path p = Paths.get(d, "seed.json");
            if (Files.exists(p)) {
                s.dir = p.getParent();
                try {
                    JsonObject seed = JsonParser.parseString(
                            new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                        if (e.getKey().startsWith("_")) continue; // the file's comment
                        List<JsonObject> rows = s.table(e.getKey());
                        for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(relativeDates(row).getAsJsonObject());
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + p, e);
                }
                return s;
            }
        }
        throw new IllegalStateException("seed.json not found under " + String.join(", ", SEED_DIRS)
                + " (working dir " + Paths.get("").toAbsolutePath() + ")");
    }

    /**
     * The seed writes dates relative to the day the server starts, so windows such as "the last two
     * weeks" keep holding seeded rows: "@D-3" is the day three days ago, "@D+1 10:00:00" tomorrow at
     * ten.
     */
    static JsonElement relativeDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) kv.setValue(relativeDates(kv.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, relativeDates(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^@D([+-]\\d+)?(.*)$").matcher(e.getAsString());
            if (m.matches()) {
                int days = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        .format(new Date(System.currentTimeMillis() + days * 86400000L));
                return new com.google.gson.JsonPrimitive(day + m.group(2));
            }
        }
        return e;
    }

    // ---- tables ----

    /** The live rows of a table (created empty when new). Synchronize on the store to change it. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Rows whose fields equal the given values (pairs field, value; a null value matches no row). */
    public synchronized List<JsonObject> where(String name, String... fieldValues) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(name)) {
            if (matches(row, fieldValues)) out.add(row);
        }
        return out;
    }

    /** The rows a predicate keeps. */
    public synchronized List<JsonObject> filter(String name, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(name)) {
            if (keep.test(row)) out.add(row);
        }
        return out;
    }

    /** The first row with these field values, or null. */
    public synchronized JsonObject first(String name, String... fieldValues) {
        for (JsonObject row : table(name)) {
            if (matches(row, fieldValues)) return row;
        }
        return null;
    }

    /** The row with this id; an unknown id is an HTTP 404. */
    public synchronized JsonObject get(String name, String id) {
        JsonObject row = id == null ? null : first(name, "id", id);
        if (row == null) throw new SchoolServer.HttpError(404, "no " + name + " with id " + id);
        return row;
    }

    /** Adds a row with a new id, also written to each of the extra id fields given. */
    public synchronized JsonObject insert(String name, JsonObject row, String... idFields) {
        List<JsonObject> rows = table(name);
        int last = lastIds.computeIfAbsent(name, k -> {
            int max = 0;
            for (JsonObject r : rows) {
                try {
                    max = Math.max(max, Integer.parseInt(str(r, "id")));
                } catch (Exception ignored) {
                }
            }
            return max;
        });
        String id = String.valueOf(last + 1);
        lastIds.put(name, last + 1);
        row.addProperty("id", id);
        for (String f : idFields) row.addProperty(f, id);
        rows.add(row);
        return row;
    }

    /** Copies the non-null fields of changes into the row with this id (404 when unknown). */
    public synchronized JsonObject update(String name, String id, JsonObject changes) {
        return merge(get(name, id), changes);
    }

    /** Removes the row with this id (404 when unknown) and gives it back. */
    public synchronized JsonObject delete(String name, String id) {
        JsonObject row = get(name, id);
        table(name).remove(row);
        return row;
    }

    static JsonObject merge(JsonObject row, JsonObject changes) {
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            if (e.getValue() != null && !e.getValue().isJsonNull() && !e.getKey().equals("id")) {
                row.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return row;
    }

    static boolean matches(JsonObject row, String... fieldValues) {
        for (int i = 0; i + 1 < fieldValues.length; i += 2) {
            String want = fieldValues[i + 1];
            if (want == null) return false;
            JsonElement v = row.get(fieldValues[i]);
            if (v == null || v.isJsonNull()) return false;
            if (v.isJsonArray()) {
                boolean found = false;
                for (JsonElement e : v.getAsJsonArray()) {
                    if (e.isJsonPrimitive() && e.getAsString().equals(want)) found = true;
                }
                if (!found) return false;
            } else if (!v.isJsonPrimitive() || !v.getAsString().equals(want)) {
                return false;
            }
        }
        return true;
    }

    /** A field as text, or null. */
    static String str(JsonObject o, String field) {
        if (o == null) return null;
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() || !v.isJsonPrimitive() ? null : v.getAsString();
    }

    /** A copy without the store's own fields (those named with a leading "_"). */
    static JsonElement clean(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(clean(x));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
                if (!kv.getKey().startsWith("_")) out.add(kv.getKey(), clean(kv.getValue()));
            }
            return out;
        }
        return e;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    // ---- the SMS gateway ----

    /** Makes a new registration code for this phone, keeps it and logs the SMS it would send. */
    public synchronized String sendSms(String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(phone, code);
        System.out.println("[sms to " + phone + "] Your school registration code is " + code);
        return code;
    }

    /** The last registration code sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---- files ----

    /** Keeps an uploaded file under a new name and gives that name. */
    public synchronized String saveFile(String original, byte[] bytes) {
        String ext = original != null && original.contains(".") ? original.substring(original.lastIndexOf('.')) : ".jpg";
        String name = "upload_" + (files.size() + 1) + "_" + Long.toHexString(random.nextLong() & 0xffffffL) + ext;
        files.put(name, bytes);
        return name;
    }

    /** A kept upload or a seeded asset (assets/ beside seed.json), or null. */
    public synchronized byte[] file(String name) {
        byte[] b = files.get(name);
        if (b != null) return b;
        if (dir == null || name.contains("..")) return null;
        Path p = dir.resolve("assets").resolve(name);
        try {
            return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
        } catch (IOException e) {
            return null;
        }
    }

    static String mimeType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }
}
