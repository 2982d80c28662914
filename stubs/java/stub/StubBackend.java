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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
    private static final List<String> SECTIONS = Arrays.asList("BROADCASTS", "PROGRAMS", "CHATMSG", "COMPANY",
            "APPOINTMENTS", "COMP_GALLERY", "EXPO_GALLERY", "COMP_CONTACTS", "VISITORS", "VISITOR_AVALS", "RUBRICATORS",
            "FAQ", "NEWS", "ITEMS", "DIRECTORY", "SURVEYS", "SURVEY_QUESTIONS", "EXHIBITORS", "SPEAKERS", "FAV_PROGR",
            "FAV_COMP", "MOBAPPIMAGES", "ATTACHES", "PROGRAM_QUESTIONS");
    /** Request parameters that are not data (left out when a request is stored). */
    private static final Set<String> COMMON = new HashSet<>(Arrays.asList("path", "method", "api", "app", "lgn", "pswd", "devicekey", "lang"));

    private final File mDir;
    private final JsonObject mData;
    private final HttpServer mServer;
    private final List<Map<String, String>> mRequests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> mFiles = new HashMap<>();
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

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The parameters of every API request received, in order ("path" and "method" included). */
    public List<Map<String, String>> requests() {
        return mRequests;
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
                mRequests.add(p);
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

    /** Query parameters, and the parts of a multipart POST (uploaded files are kept and named by their path). */
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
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
            if (user == null) {
                return error("1", ru ? "Неверный логин или пароль" : "Wrong login or password");
            }
            JsonObject res = ok();
            res.addProperty("SID", str(user, "cart_guid"));
            res.addProperty("EMAIL", str(user, "email"));
            return res;
        }
        boolean service = method.equals("add_user") || method.equals("reset_pass");
        JsonObject service_ = mData.getAsJsonObject("service");
        JsonObject user = service ? null : user(p);
        if (service ? !(str(service_, "lgn").equals(p.get("lgn")) && str(service_, "pswd").equals(p.get("pswd"))) : user == null) {
            return error("-77", ru ? "Требуется авторизация" : "Authorization required");
        }
        String uid = service ? "" : str(user, "id");
        String expo = p.getOrDefault("expo_id", "");
        switch (p.get("path") + "?" + method) {
            case "/index.php?reset_pass": {
                JsonObject u = find("users", "email", p.get("email"));
                if (u == null) {
                    return error("2", ru ? "Пользователь не найден" : "User not found");
                }
                u.addProperty("pswd", "new-" + mNextId++);
                return message(ru ? "Новый пароль отправлен на e-mail" : "A new password was sent to your e-mail");
            }
            case "/index.php?add_user": {
                if (p.get("email") == null || find("users", "email", p.get("email")) != null) {
                    return error("3", ru ? "Пользователь уже существует" : "User already exists");
                }
                JsonObject u = record(p);
                u.addProperty("user_id", mNextId);
                u.addProperty("pswd", "new-" + mNextId);
                u.addProperty("cart_guid", UUID.randomUUID().toString());
                u.add("expo_ids", new JsonArray());
                u.add("tokens", new JsonArray());
                add("users", u);
                return message(ru ? "Пароль отправлен на e-mail" : "The password was sent to your e-mail");
            }
            case "/index.php?get_user_profile": {
                JsonObject u = p.get("email") == null ? user : find("users", "email", p.get("email"));
                if (u == null) {
                    return error("2", ru ? "Пользователь не найден" : "User not found");
                }
                JsonObject res = ok();
                u.entrySet().forEach(e -> res.add(e.getKey(), e.getValue()));
                Arrays.asList("pswd", "expo_ids", "tokens").forEach(res::remove);
                return res;
            }
            case "/index.php?set_user_profile":
                p.forEach((k, v) -> {
                    if (!COMMON.contains(k)) user.addProperty(k, v);
                });
                return ok();
            case "/index.php?get_next_expositions_for_visitor": {
                Set<String> mine = strings(user.getAsJsonArray("expo_ids"));
                return list(select("expositions", r -> mine.contains(str(r, "id"))));
            }
            case "/index.php?get_exposition":
                return upper(find("expositions", "id", expo));
            case "/index.php?get_company":
                return upper(find("COMPANY", "id", p.get("comp_id")));
            case "/index.php?get_expositions_data": {
                Set<String> expos = split(p.get("expo_ids"));
                if (expos.isEmpty()) {
                    expos = strings(user.getAsJsonArray("expo_ids"));
                }
                Set<String> names = split(p.get("ds_names"));
                JsonObject res = ok();
                res.addProperty("SERVER_DT", now());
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
            case "/index.php?get_surveys":
                return section("SURVEYS", user, Collections.singleton(expo), null);
            case "/index.php?get_company_contacts":
                return list(select("COMP_CONTACTS", r -> str(r, "company_id").equals(p.get("company_id"))));
            case "/index.php?get_directory": {
                Set<String> pids = split(p.get("pids"));
                return list(select("DIRECTORY", r -> pids.isEmpty() || pids.contains(str(r, "pid")) || pids.contains(str(r, "id"))));
            }
            case "/index.php?get_item": {
                JsonArray items = select("ITEMS", r -> str(r, "item_id").equals(p.get("item_id")) && str(r, "expo_id").equals(expo)).deepCopy();
                items.forEach(i -> i.getAsJsonObject().add("id", i.getAsJsonObject().get("item_id")));
                return list(items);
            }
            case "/index.php?get_anket":
                return list(select("ankets", r -> str(r, "exposition_id").equals(expo)));
            case "/index.php?get_survey_questions":
                return list(select("SURVEY_QUESTIONS", r -> str(r, "survey_id").equals(p.get("survey_id"))));
            case "/index.php?add_survey_answer": {
                JsonObject answer = record(p);
                answer.addProperty("user_id", uid);
                add("survey_answers", answer);
                JsonObject survey = find("SURVEYS", "id", p.get("survey_id"));
                if (survey != null) {
                    stamp(survey);
                }
                return ok();
            }
            case "/index.php?get_program_question_result": {
                Map<String, Integer> counts = new LinkedHashMap<>();
                select("survey_answers", r -> str(r, "question_id").equals(p.get("question_id")))
                        .forEach(a -> counts.merge(str(a.getAsJsonObject(), "values"), 1, Integer::sum));
                JsonArray items = new JsonArray();
                counts.forEach((answer, count) -> {
                    JsonObject item = new JsonObject();
                    item.addProperty("answer", answer);
                    item.addProperty("answer_count", String.valueOf(count));
                    items.add(item);
                });
                return list(items);
            }
            case "/index.php?add_message": {
                JsonObject msg = new JsonObject();
                msg.addProperty("exposition_id", 0);
                msg.addProperty("fromuser", Long.parseLong(uid));
                msg.addProperty("touser", 0);
                msg.addProperty("message", p.get("msg"));
                msg.addProperty("sent", now());
                msg.addProperty("read", 0);
                for (String k : new String[]{"lastname", "firstname", "secondname", "company", "post", "avatar"}) {
                    msg.addProperty(k, str(user, k));
                }
                add("CHATMSG", msg);
                return ok();
            }
            case "/index.php?add_cart":
            case "/index.php?add_vizit": {
                JsonObject rec = record(p);
                rec.addProperty("user_id", uid);
                add(method.equals("add_cart") ? "carts" : "vizits", rec);
                return ok();
            }
            case "/index.php?upd_fav_company":
                return favourites(user, "FAV_COMP", "company_id", expo, split(p.get("company_ids")), p.get("mode"));
            case "/index.php?upd_fav_program":
                return favourites(user, "FAV_PROGR", "program_id", expo, split(p.get("program_ids")), p.get("mode"));
            case "/index.php?set_expo_program_confirm": {
                JsonObject confirm = first(select("confirms", r -> str(r, "user_id").equals(uid) && str(r, "program_id").equals(p.get("program_id"))));
                if (confirm == null) {
                    confirm = record(p);
                    confirm.addProperty("user_id", uid);
                    add("confirms", confirm);
                }
                confirm.addProperty("status_id", p.get("status_id"));
                return ok();
            }
            case "/index.php?get_expo_program_place_count": {
                JsonObject program = find("PROGRAMS", "id", p.get("program_id"));
                if (program == null) {
                    return error("4", ru ? "Событие не найдено" : "Program item not found");
                }
                JsonArray confirms = select("confirms", r -> str(r, "program_id").equals(p.get("program_id")) && !str(r, "status_id").equals("0"));
                JsonObject item = new JsonObject();
                item.addProperty("type_id", program.get("type_id").getAsInt());
                item.addProperty("trash", 0);
                item.addProperty("published", program.get("published").getAsInt());
                item.addProperty("places", program.has("places") ? program.get("places").getAsInt() : 0);
                item.addProperty("places_confirm", confirms.size());
                JsonObject mine = first(select("confirms", r -> str(r, "program_id").equals(p.get("program_id")) && str(r, "user_id").equals(uid)));
                item.addProperty("user_confirm", mine == null ? 0 : Integer.parseInt(str(mine, "status_id")));
                JsonArray items = new JsonArray();
                items.add(item);
                return list(items);
            }
            case "/index.php?add_program_question": {
                JsonObject q = new JsonObject();
                for (String k : new String[]{"program_id", "speaker_id", "pid_question"}) {
                    q.addProperty(k, Long.parseLong(p.get(k)));
                }
                q.addProperty("user_id", Long.parseLong(uid));
                q.addProperty("questiontext", p.get("question_text"));
                q.addProperty("status", 0);
                q.addProperty("author_name", (str(user, "firstname") + " " + str(user, "lastname")).trim());
                q.addProperty("created", now());
                add("PROGRAM_QUESTIONS", q);
                JsonObject res = ok();
                res.add("ID", q.get("id"));
                return res;
            }
            case "/index.php?del_program_question": {
                JsonObject q = find("PROGRAM_QUESTIONS", "id", p.get("question_id"));
                if (q == null || !str(q, "user_id").equals(uid)) {
                    return error("4", ru ? "Вопрос не найден" : "Question not found");
                }
                table("PROGRAM_QUESTIONS").remove(q);
                return ok();
            }
            case "/index.php?add_appointment_user": {
                String date = p.getOrDefault("dtstart", "").split(" ")[0];
                String time = p.getOrDefault("dtstart", "").contains(" ") ? p.get("dtstart").split(" ")[1] : p.getOrDefault("dtend", "");
                if (first(select("APPOINTMENTS", r -> str(r, "staff").equals(p.get("staff_id")) && str(r, "appointmentDate").equals(date)
                        && str(r, "sTime").startsWith(time) && !str(r, "status_user").equals("0"))) != null) {
                    return error("5", ru ? "Это время уже занято" : "This time is already taken");
                }
                JsonObject a = new JsonObject();
                a.addProperty("user", Long.parseLong(uid));
                a.addProperty("staff", Long.parseLong(p.get("staff_id")));
                a.addProperty("exposition_id", Long.parseLong(expo));
                a.addProperty("appointmentDate", date);
                a.addProperty("sTime", time.length() == 5 ? time + ":00" : time);
                a.addProperty("name", (str(user, "firstname") + " " + str(user, "lastname")).trim());
                a.addProperty("target", Integer.parseInt(p.getOrDefault("target_id", "0")));
                a.addProperty("place_id", Integer.parseInt(p.getOrDefault("place_id", "0")));
                a.addProperty("comments", p.get("comments"));
                a.addProperty("published", 1);
                a.addProperty("status_user", 1);
                a.addProperty("status_staff", 0);
                a.addProperty("created", now());
                add("APPOINTMENTS", a);
                JsonObject res = ok();
                res.add("MMID", a.get("id"));
                return res;
            }
            case "/index.php?get_appointments_user": {
                JsonObject res = list(select("APPOINTMENTS", r -> str(r, "exposition_id").equals(expo)
                        && (str(r, "staff").equals(p.get("staf_id")) || str(r, "user").equals(uid))));
                res.add("WORKTIME", select("WORKTIME", r -> str(r, "exposition_id").equals(expo)));
                return res;
            }
            case "/index.php?set_appointment_status": {
                JsonObject a = find("APPOINTMENTS", "id", p.get("appointment_id"));
                if (a == null || !str(a, "user").equals(uid)) {
                    return error("4", ru ? "Встреча не найдена" : "Appointment not found");
                }
                a.addProperty("status_user", Integer.parseInt(p.get("status")));
                stamp(a);
                return ok();
            }
            case "/index.php?upd_user_avatar": {
                user.addProperty("avatar", p.get("avatar"));
                JsonObject res = ok();
                res.addProperty("file", p.get("avatar"));
                return res;
            }
            case "/index2.php?get_user_profile": {
                JsonObject visitor = first(select("VISITORS", r -> str(r, "exposition_id").equals(expo) && str(r, "code").equals(p.get("code"))));
                if (visitor == null) {
                    return error("4", ru ? "Код не найден" : "Code not found");
                }
                JsonObject items = new JsonObject();
                visitor.entrySet().forEach(e -> items.addProperty(e.getKey(), e.getValue().getAsString()));
                items.addProperty("FIO", (str(visitor, "lastname") + " " + str(visitor, "firstname") + " " + str(visitor, "secondname")).trim());
                JsonObject res = ok();
                res.addProperty("RECORDCOUNT", 1);
                res.add("RECORDITEMS", items);
                res.add("FIELDNAMES", mData.get("fieldnames"));
                return res;
            }
            case "/index2.php?activate_promocode": {
                JsonObject code = first(select("promocodes", r -> str(r, "code").equalsIgnoreCase(p.getOrDefault("promocode", ""))));
                if (code == null) {
                    return error("4", ru ? "Промокод не найден" : "Promo code not found");
                }
                if (!strings(user.getAsJsonArray("expo_ids")).contains(str(code, "expo_id"))) {
                    user.getAsJsonArray("expo_ids").add(code.get("expo_id"));
                }
                code.getAsJsonArray("activated").add(user.get("id"));
                return message(ru ? "Промокод активирован" : "Promo code activated");
            }
            case "/index2.php?get_faq":
                return list(mData.getAsJsonArray("FAQ"));
            case "/index2.php?set_device_token":
                if (!strings(user.getAsJsonArray("tokens")).contains(p.get("token"))) {
                    user.getAsJsonArray("tokens").add(p.get("token"));
                }
                return ok();
            case "/index2.php?add_meet": {
                JsonObject meet = new JsonObject();
                meet.addProperty("manager_id", Long.parseLong(uid));
                meet.addProperty("exposition_id", Long.parseLong(expo));
                meet.addProperty("company_id", Long.parseLong(p.getOrDefault("comp_id", "0")));
                meet.addProperty("meet_num", p.get("meet_number"));
                meet.addProperty("cart_guid", p.get("cartkey"));
                meet.addProperty("date", now());
                meet.addProperty("status", "0");
                meet.addProperty("trash", 0);
                add("meets", meet);
                JsonObject res = ok();
                res.add("MEET_ID", meet.get("id"));
                return res;
            }
            case "/index2.php?get_manager_meets":
                return list(select("meets", r -> str(r, "manager_id").equals(uid) && str(r, "date").startsWith(p.getOrDefault("date", ""))));
            case "/index2.php?set_meet_status": {
                JsonObject meet = find("meets", "id", p.get("meet_id"));
                if (meet == null || !str(meet, "manager_id").equals(uid)) {
                    return error("4", ru ? "Встреча не найдена" : "Meeting not found");
                }
                meet.addProperty("status", p.get("status"));
                meet.addProperty("message", p.get("message"));
                return ok();
            }
            case "/index2.php?get_meet_ext":
                return list(select("meet_ext", r -> str(r, "meet_id").equals(p.get("meet_id")) && str(r, "trash").equals("0")));
            case "/index2.php?add_meet_ext": {
                JsonObject ext = new JsonObject();
                ext.addProperty("meet_id", Long.parseLong(p.get("meet_id")));
                ext.addProperty("type", Long.parseLong(p.getOrDefault("type", "1")));
                ext.addProperty("msg", p.get("value"));
                ext.addProperty("filepath", p.getOrDefault("file", ""));
                ext.addProperty("created", now());
                ext.addProperty("datecheck", p.get("datecheck"));
                ext.addProperty("trash", 0);
                ext.addProperty("author_id", Long.parseLong(uid));
                add("meet_ext", ext);
                JsonObject res = ok();
                res.add("meet_ext_id", ext.get("id"));
                res.add("file", ext.get("filepath"));
                return res;
            }
            case "/index2.php?del_meet_ext": {
                JsonObject ext = find("meet_ext", "id", p.get("meet_ext_id"));
                if (ext == null) {
                    return error("4", ru ? "Запись не найдена" : "Record not found");
                }
                ext.addProperty("trash", 1);
                return ok();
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
        Set<String> programs = strings(ids(select("PROGRAMS", r -> expos.contains(str(r, "exposition_id"))), "id"));
        Set<String> surveys = strings(ids(select("SURVEYS", r -> expos.contains(str(r, "exposition_id"))), "id"));
        JsonArray records = select(name, r -> {
            if (since != null && !since.isEmpty() && str(r, "_ts").compareTo(since) < 0) {
                return false;
            }
            switch (name) {
                case "CHATMSG":
                    return str(r, "fromuser").equals(uid) || str(r, "touser").equals(uid);
                case "APPOINTMENTS":
                case "FAV_COMP":
                case "FAV_PROGR":
                    if (!str(r, r.has("user") ? "user" : "user_id").equals(uid)) return false;
                    break;
                case "COMPANY":
                    return companies.contains(str(r, "id"));
                default:
            }
            String expo = r.has("exposition_id") ? str(r, "exposition_id") : r.has("expo_id") ? str(r, "expo_id") : null;
            if (expo != null) return expo.equals("0") || expos.contains(expo);
            if (r.has("item_id")) return items.contains(str(r, "item_id"));
            if (r.has("survey_id")) return surveys.contains(str(r, "survey_id"));
            if (r.has("program_id")) return programs.contains(str(r, "program_id"));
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
        JsonObject res = list(records);
        if (name.equals("APPOINTMENTS")) {
            res.add("WORKTIME", select("WORKTIME", r -> expos.contains(str(r, "exposition_id"))));
        }
        return res;
    }

    /** Favourites of the user at an exposition. mode 0: ids is the whole list; 1: add ids; 2: remove ids. */
    private JsonObject favourites(JsonObject user, String table, String key, String expo, Set<String> ids, String mode) {
        String uid = str(user, "id");
        for (JsonElement e : select(table, r -> str(r, "user_id").equals(uid) && str(r, "exposition_id").equals(expo))) {
            JsonObject fav = e.getAsJsonObject();
            boolean listed = ids.remove(str(fav, key));
            int trash = fav.get("trash").getAsInt();
            int newTrash = "1".equals(mode) ? (listed ? 0 : trash) : "2".equals(mode) ? (listed ? 1 : trash) : (listed ? 0 : 1);
            if (newTrash != trash) {
                fav.addProperty("trash", newTrash);
                stamp(fav);
            }
        }
        if (!"2".equals(mode)) {
            for (String id : ids) {
                JsonObject fav = new JsonObject();
                fav.addProperty("user_id", Long.parseLong(uid));
                fav.addProperty("exposition_id", Long.parseLong(expo));
                fav.addProperty(key, Long.parseLong(id));
                fav.addProperty("created", now());
                fav.addProperty("trash", 0);
                add(table, fav);
            }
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

    private static JsonObject ok() {
        return message("");
    }

    private static JsonObject message(String text) {
        JsonObject r = new JsonObject();
        r.addProperty("RES", "OK");
        r.addProperty("MESSAGE", text);
        r.addProperty("ERR_CODE", "");
        r.addProperty("TIME", now());
        return r;
    }

    private static JsonObject error(String code, String text) {
        JsonObject r = message(text);
        r.addProperty("RES", "ERROR");
        r.addProperty("ERR_CODE", code);
        return r;
    }

    private static JsonObject list(JsonArray items) {
        JsonObject r = ok();
        r.addProperty("RECORDCOUNT", items.size());
        r.add("RECORDITEMS", items);
        return r;
    }

    /** A single record in the upper-case shape of get_exposition / get_company. */
    private static JsonObject upper(JsonObject record) {
        if (record == null) {
            return error("4", "Not found");
        }
        JsonObject r = ok();
        record.entrySet().forEach(e -> r.add(e.getKey().toUpperCase(Locale.US), e.getValue()));
        return r;
    }
}
