/*
 * Stub backend: a small stand-in for the app's real server, which can't be had. Used by the tests
 * and the start runner only. It answers /index.php and /index2.php?method=... on 127.0.0.1 with the
 * JSON shapes of the app's communicator/Raw* classes, from stubs/data.json, and serves the
 * placeholder images in stubs/images and the files the app uploads. It checks lgn/pswd, filters by
 * expo_ids, ds_names and datestart, and keeps what the app sends so that later reads return it.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubBackend {
    /** Sections of get_expositions_data, in reply order. */
    private static final List<String> SECTIONS = Arrays.asList("PROGRAMS", "CHATMSG", "COMPANY", "COMP_GALLERY",
            "EXPO_GALLERY", "COMP_CONTACTS", "VISITORS", "VISITOR_AVALS", "RUBRICATORS", "NEWS", "ITEMS", "DIRECTORY",
            "SURVEYS", "SURVEY_QUESTIONS", "EXHIBITORS", "SPEAKERS", "FAV_PROGR", "FAV_COMP", "MOBAPPIMAGES", "ATTACHES");
    /** Request parameters that are not data (left out when a request is stored). */
    private static final Set<String> COMMON = new HashSet<>(Arrays.asList("path", "method", "api", "app", "lgn", "pswd", "devicekey", "lang"));

    private final File mDir;
    private final JsonObject mData;
    private final HttpServer mServer;
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final List<String> mQueries = new ArrayList<>();
    private long mNextId = 10000;

    private StubBackend(File dir, int port) throws IOException {
        mDir = dir;
        mData = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one) with the data in ./stubs. */
    public static StubBackend start(int port) throws IOException {
        return new StubBackend(new File("stubs"), port);
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The query strings of the API requests received so far. */
    public List<String> queries() {
        return mQueries;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The server's current data: data.json with everything the app has sent. */
    public JsonObject data() {
        return mData;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/index.php") || path.equals("/index2.php")) {
                Map<String, String> p = params(ex);
                p.put("path", path);
                send(ex, 200, "application/json; charset=utf-8", call(p).toString().getBytes(StandardCharsets.UTF_8));
            } else if (mFiles.containsKey(path)) {
                send(ex, 200, "application/octet-stream", mFiles.get(path));
            } else if (path.matches("/images/[\\w.-]+") && new File(mDir, path).isFile()) {
                send(ex, 200, "image/png", Files.readAllBytes(new File(mDir, path).toPath()));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Query parameters, the fields of a form POST, and the parts of a multipart POST (uploaded
     * files are kept and named by their path).
     */
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        mQueries.add(query);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            query += "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (type != null && type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote(boundary))) {
                int sep = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
                if (sep < 0 || !name.find() || name.start() > sep) {
                    continue;
                }
                String value = part.substring(sep + 4, part.length() - 2);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, sep));
                if (file.find()) {
                    String stored = "/files/" + (mNextId++) + "_" + file.group(1).replaceAll("[^\\w.-]", "_");
                    mFiles.put(stored, value.getBytes(StandardCharsets.ISO_8859_1));
                    value = stored;
                } else {
                    value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
                p.put(name.group(1), value);
            }
        }
        return p;
    }

    private JsonObject call(Map<String, String> p) {
        String method = p.getOrDefault("method", "");
        boolean ru = !"en".equalsIgnoreCase(p.get("lang"));
        if (method.equals("auth")) {
            JsonObject user = user(p);
            return user == null ? error("1", ru ? "Неверный логин или пароль" : "Wrong login or password")
                    : ok("SID", str(user, "cart_guid"), "EMAIL", str(user, "email"));
        }
        boolean service = method.equals("add_user") || method.equals("reset_pass");
        JsonObject account = mData.getAsJsonObject("service");
        JsonObject user = service ? null : user(p);
        if (service ? !(str(account, "lgn").equals(p.get("lgn")) && str(account, "pswd").equals(p.get("pswd"))) : user == null) {
            return error("-77", ru ? "Требуется авторизация" : "Authorization required");
        }
        String uid = service ? "0" : str(user, "id");
        long userId = Long.parseLong(uid);
        String expo = p.getOrDefault("expo_id", "0");
        String notFound = ru ? "Не найдено" : "Not found";
        switch (p.get("path") + "?" + method) {
            case "/index.php?reset_pass": {
                JsonObject u = find("users", "email", p.get("email"));
                if (u == null) return error("2", notFound);
                u.addProperty("pswd", "new-" + mNextId++);
                return ok("MESSAGE", ru ? "Новый пароль отправлен на e-mail" : "A new password was sent to your e-mail");
            }
            case "/index.php?add_user": {
                if (p.get("email") == null || find("users", "email", p.get("email")) != null) {
                    return error("3", ru ? "Пользователь уже существует" : "User already exists");
                }
                JsonObject u = merge(record(p), obj("user_id", mNextId, "pswd", "new-" + mNextId, "cart_guid", UUID.randomUUID().toString(),
                        "expo_ids", new JsonArray(), "tokens", new JsonArray()));
                add("users", u);
                return ok("MESSAGE", ru ? "Пароль отправлен на e-mail" : "The password was sent to your e-mail");
            }
            case "/index.php?get_user_profile": {
                JsonObject u = find("users", "email", p.get("email"));
                if (u == null) return error("2", notFound);
                JsonObject res = merge(ok(), u.deepCopy());
                Arrays.asList("pswd", "expo_ids", "tokens").forEach(res::remove);
                return res;
            }
            case "/index.php?get_next_expositions_for_visitor": {
                Set<String> mine = strings(user.getAsJsonArray("expo_ids"));
                return list(select("expositions", r -> mine.contains(str(r, "id"))));
            }
            case "/index.php?get_expositions_data": {
                Set<String> expos = split(p.get("expo_ids"));
                Set<String> names = split(p.get("ds_names"));
                JsonObject res = ok("SERVER_DT", now());
                for (String name : SECTIONS) {
                    if (names.isEmpty() || names.contains(name)) {
                        res.add(name, section(name, user, expos, p.get("datestart")));
                    }
                }
                return res;
            }
            case "/index.php?get_exhibitors":
                return section("EXHIBITORS", user, Collections.singleton(expo), null);
            case "/index.php?get_expo_program":
                return section("PROGRAMS", user, Collections.singleton(expo), null);
            case "/index.php?get_company_contacts":
                return list(select("COMP_CONTACTS", r -> str(r, "company_id").equals(p.get("company_id"))));
            case "/index.php?add_survey_answer": {
                add("survey_answers", merge(record(p), obj("user_id", userId)));
                JsonObject survey = find("SURVEYS", "id", p.get("survey_id"));
                if (survey != null) stamp(survey);
                return ok();
            }
            case "/index.php?upd_fav_company":
                return favourites(userId, "FAV_COMP", "company_id", expo, split(p.get("company_ids")), p.get("mode"));
            case "/index.php?upd_fav_program":
                return favourites(userId, "FAV_PROGR", "program_id", expo, split(p.get("program_ids")), p.get("mode"));
            case "/index.php?add_appointment_user": {
                String[] start = (p.getOrDefault("dtstart", "") + " " + p.getOrDefault("dtend", "")).split(" ");
                String date = start[0], time = start[1].length() == 5 ? start[1] + ":00" : start[1];
                if (!select("APPOINTMENTS", r -> str(r, "staff").equals(p.get("staff_id")) && str(r, "appointmentDate").equals(date)
                        && str(r, "sTime").equals(time) && !str(r, "status_user").equals("2") && !str(r, "status_staff").equals("2")).isEmpty()) {
                    return error("5", ru ? "Это время уже занято" : "This time is already taken");
                }
                JsonObject a = obj("user", userId, "staff", Long.parseLong(p.get("staff_id")), "exposition_id", Long.parseLong(expo),
                        "appointmentDate", date, "sTime", time, "name", (str(user, "firstname") + " " + str(user, "lastname")).trim(),
                        "target", Integer.parseInt(p.getOrDefault("target_id", "0")), "place_id", Integer.parseInt(p.getOrDefault("place_id", "0")),
                        "comments", p.get("comments"), "published", 1, "status_user", 1, "status_staff", 0, "created", now());
                add("APPOINTMENTS", a);
                return ok("MMID", a.get("id"));
            }
            case "/index.php?get_appointments_user":
                return merge(list(select("APPOINTMENTS", r -> str(r, "exposition_id").equals(expo)
                        && (str(r, "staff").equals(p.get("staf_id")) || str(r, "user").equals(uid)))),
                        obj("WORKTIME", select("WORKTIME", r -> str(r, "exposition_id").equals(expo))));
            case "/index.php?set_appointment_status": {
                JsonObject a = find("APPOINTMENTS", "id", p.get("appointment_id"));
                if (a == null || !str(a, "user").equals(uid)) return error("4", notFound);
                a.addProperty("status_user", Integer.parseInt(p.get("status")));
                stamp(a);
                return ok();
            }
            case "/index2.php?get_user_profile": {
                JsonObject visitor = first(select("VISITORS", r -> str(r, "exposition_id").equals(expo) && str(r, "code").equals(p.get("code"))));
                if (visitor == null) return error("4", notFound);
                JsonObject items = new JsonObject();
                visitor.entrySet().forEach(e -> items.addProperty(e.getKey(), e.getValue().getAsString()));
                items.addProperty("FIO", (str(visitor, "lastname") + " " + str(visitor, "firstname") + " " + str(visitor, "secondname")).trim());
                return ok("RECORDCOUNT", 1, "RECORDITEMS", items, "FIELDNAMES", mData.get("fieldnames"));
            }
            case "/index2.php?activate_promocode": {
                JsonObject code = first(select("promocodes", r -> str(r, "code").equalsIgnoreCase(p.getOrDefault("promocode", ""))));
                if (code == null) return error("4", ru ? "Промокод не найден" : "Promo code not found");
                if (!strings(user.getAsJsonArray("expo_ids")).contains(str(code, "expo_id"))) {
                    user.getAsJsonArray("expo_ids").add(code.get("expo_id"));
                }
                code.getAsJsonArray("activated").add(userId);
                return ok("MESSAGE", ru ? "Промокод активирован" : "Promo code activated");
            }
            case "/index2.php?set_device_token":
                if (!strings(user.getAsJsonArray("tokens")).contains(p.get("token"))) {
                    user.getAsJsonArray("tokens").add(p.get("token"));
                }
                return ok();
            case "/index2.php?add_meet": {
                JsonObject meet = obj("manager_id", userId, "exposition_id", Long.parseLong(expo), "company_id", Long.parseLong(p.getOrDefault("comp_id", "0")),
                        "meet_num", p.get("meet_number"), "cart_guid", p.get("cartkey"), "date", now(), "status", "0", "trash", 0);
                add("meets", meet);
                return ok("MEET_ID", meet.get("id"));
            }
            case "/index2.php?add_meet_ext": {
                JsonObject ext = obj("meet_id", Long.parseLong(p.get("meet_id")), "type", Long.parseLong(p.getOrDefault("type", "1")),
                        "msg", p.get("value"), "filepath", p.getOrDefault("file", ""), "created", now(), "datecheck", p.get("datecheck"),
                        "trash", 0, "author_id", userId);
                add("meet_ext", ext);
                return ok("meet_ext_id", ext.get("id"), "file", ext.get("filepath"));
            }
            default:
                return error("404", "Unknown method " + method);
        }
    }

    /** A get_expositions_data section for these expositions, changed at or after since (all when empty). */
    private JsonObject section(String name, JsonObject user, Set<String> expos, String since) {
        String uid = str(user, "id");
        Set<String> companies = strings(ids(select("EXHIBITORS", r -> expos.contains(str(r, "exposition_id"))), "id"));
        Set<String> items = strings(ids(select("ITEMS", r -> expos.contains(str(r, "expo_id"))), "item_id"));
        Set<String> surveys = strings(ids(select("SURVEYS", r -> expos.contains(str(r, "exposition_id"))), "id"));
        JsonArray records = select(name, r -> {
            if (since != null && !since.isEmpty() && str(r, "_ts").compareTo(since) < 0) {
                return false;
            }
            switch (name) {
                case "CHATMSG":
                    return str(r, "fromuser").equals(uid) || str(r, "touser").equals(uid);
                case "FAV_COMP":
                case "FAV_PROGR":
                    if (!str(r, "user_id").equals(uid)) return false;
                    break;
                case "COMPANY":
                    return companies.contains(str(r, "id"));
                case "VISITORS": // the exposition's sales reps only
                    if (!str(r, "visitor_status_id").equals("2")) return false;
                    break;
                default:
            }
            String expo = r.has("exposition_id") ? str(r, "exposition_id") : r.has("expo_id") ? str(r, "expo_id") : null;
            if (expo != null) return expo.equals("0") || expos.contains(expo);
            if (r.has("item_id")) return items.contains(str(r, "item_id"));
            if (r.has("survey_id")) return surveys.contains(str(r, "survey_id"));
            if (r.has("company_id")) return companies.contains(str(r, "company_id"));
            return true;
        });
        if (name.equals("SURVEYS")) {
            records = records.deepCopy();
            for (JsonElement e : records) {
                String id = str(e.getAsJsonObject(), "id");
                e.getAsJsonObject().addProperty("passed", first(select("survey_answers",
                        a -> str(a, "user_id").equals(uid) && str(a, "survey_id").equals(id))) != null ? "1" : "0");
            }
        }
        return list(records);
    }

    /** Favourites of the user at an exposition. mode 0: ids is the whole list; 1: add ids; 2: remove ids. */
    private JsonObject favourites(long userId, String table, String key, String expo, Set<String> ids, String mode) {
        for (JsonElement e : select(table, r -> str(r, "user_id").equals(String.valueOf(userId)) && str(r, "exposition_id").equals(expo))) {
            JsonObject fav = e.getAsJsonObject();
            boolean listed = ids.remove(str(fav, key));
            int trash = fav.get("trash").getAsInt();
            int newTrash = "1".equals(mode) ? (listed ? 0 : trash) : "2".equals(mode) ? (listed ? 1 : trash) : (listed ? 0 : 1);
            if (newTrash != trash) {
                fav.addProperty("trash", newTrash);
                stamp(fav);
            }
        }
        for (String id : "2".equals(mode) ? Collections.<String>emptySet() : ids) {
            add(table, obj("user_id", userId, "exposition_id", Long.parseLong(expo), key, Long.parseLong(id), "created", now(), "trash", 0));
        }
        return ok();
    }

    private JsonObject user(Map<String, String> p) {
        return first(select("users", r -> str(r, "email").equalsIgnoreCase(p.getOrDefault("lgn", "")) && str(r, "pswd").equals(p.get("pswd"))));
    }

    private JsonArray select(String table, Predicate<JsonObject> test) {
        JsonArray res = new JsonArray();
        for (JsonElement e : table(table)) {
            if (test.test(e.getAsJsonObject())) {
                res.add(e);
            }
        }
        return res;
    }

    private JsonArray table(String name) {
        if (!mData.has(name)) {
            mData.add(name, new JsonArray());
        }
        return mData.getAsJsonArray(name);
    }

    private JsonObject find(String table, String key, String value) {
        return first(select(table, r -> str(r, key).equals(value)));
    }

    private static JsonObject first(JsonArray a) {
        return a.size() == 0 ? null : a.get(0).getAsJsonObject();
    }

    /** Adds a record with a new id, stamped with the time of the change. */
    private void add(String table, JsonObject record) {
        record.addProperty("id", mNextId++);
        stamp(record);
        table(table).add(record);
    }

    private static void stamp(JsonObject record) {
        record.addProperty("_ts", now());
    }

    /** The data parameters of a request, as a record. */
    private static JsonObject record(Map<String, String> p) {
        JsonObject r = new JsonObject();
        p.forEach((k, v) -> {
            if (!COMMON.contains(k)) r.addProperty(k, v);
        });
        return r;
    }

    private static JsonArray ids(JsonArray records, String key) {
        JsonArray res = new JsonArray();
        records.forEach(r -> res.add(r.getAsJsonObject().get(key)));
        return res;
    }

    private static Set<String> strings(JsonArray a) {
        Set<String> res = new HashSet<>();
        a.forEach(e -> res.add(e.getAsString()));
        return res;
    }

    private static Set<String> split(String list) {
        Set<String> res = new HashSet<>();
        for (String s : list == null ? new String[0] : list.split(",")) {
            if (!s.trim().isEmpty()) res.add(s.trim());
        }
        return res;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A JSON object of the given keys and values. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        from.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    /** A reply with RES OK and the given fields. */
    private static JsonObject ok(Object... keysAndValues) {
        return merge(obj("RES", "OK", "MESSAGE", "", "ERR_CODE", "", "TIME", now()), obj(keysAndValues));
    }

    private static JsonObject error(String code, String text) {
        return ok("RES", "ERROR", "MESSAGE", text, "ERR_CODE", code);
    }

    private static JsonObject list(JsonArray items) {
        return ok("RECORDCOUNT", items.size(), "RECORDITEMS", items);
    }
}
