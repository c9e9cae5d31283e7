/**
 * Stand-in for the app's server (index.php), used by the tests and the start command. It answers
 * every request tag from the data file stubs/server/data.json, computing each reply from the
 * request's own fields, and keeps registered users and uploaded tickets in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

    public static final String DATA_FILE = "stubs/server/data.json";

    private static final String[] TICKET_FIELDS = {"ticketid", "projectid", "numpregid", "antennaid", "sector",
            "beforeafter", "fecha", "name", "siteid", "latitud", "longitud", "fechaimg", "img", "id", "phone"};

    private final JSONObject data;
    private final List<JSONObject> users = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> tickets = Collections.synchronizedList(new ArrayList<JSONObject>());
    private HttpServer server;
    private ExecutorService pool;

    private StubServer(JSONObject data) throws Exception {
        this.data = data;
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.add(list.getJSONObject(i));
        }
    }

    /** Loads the data file and starts serving every path on 127.0.0.1:port. */
    public static StubServer start(int port) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        StubServer stub;
        try {
            stub = new StubServer(new JSONObject(text));
        } catch (Exception e) {
            throw new IOException("Bad data file " + DATA_FILE + ": " + e.getMessage(), e);
        }
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext("/", stub::handle);
        stub.pool = Executors.newFixedThreadPool(4);
        stub.server.setExecutor(stub.pool);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The tickets delivered by uploadTicket so far, in arrival order (a copy). */
    public List<JSONObject> received() {
        synchronized (tickets) {
            return new ArrayList<JSONObject>(tickets);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        int status = 200;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = answer(parse(body)).toString();
        } catch (Exception e) {
            boolean bad = e instanceof IllegalArgumentException;
            status = bad ? 400 : 500;
            reply = "{\"success\":0,\"error\":1,\"error_msg\":\"" + (bad ? "Bad request" : "Server error") + "\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private JSONObject answer(Map<String, String> p) throws Exception {
        switch (get(p, "tag")) {
            case "login": return login(p);
            case "register": return register(p);
            case "listProjects": return list(data.getJSONArray("projects"), null, "autoid", "nameproject", "class");
            case "listOptionProjects": return list(options(get(p, "uid")), get(p, "uid"), "autoid", "nameproject");
            case "listOptionProjectsREAOp": return names(options(get(p, "uid")));
            case "listBeforeAfterREA": return names(beforeAfter(get(p, "uid"), get(p, "code")));
            case "listOptionProjectsREA": {
                JSONObject ba = find(beforeAfter(get(p, "codeproc"), get(p, "procLoza")), get(p, "code"));
                return list(child(ba, "questions"), get(p, "codeproc"), "autoid", "nameproject");
            }
            case "listSiteToday": return sitesOf(get(p, "phone"));
            case "listOptionsSectors": return names(sectors());
            case "listSectorNumbers": return names(child(find(sectors(), get(p, "password")), "numbers"));
            case "listTecnology": return names(data.getJSONArray("technologies"));
            case "listQuestions": return questions(get(p, "uid"), get(p, "antdes"));
            case "listBeforeAfter": return names(data.getJSONArray("beforeAfter"));
            case "listOpionsTickets": return names(data.getJSONArray("ticketOptions"));
            case "uploadTicket": return upload(p);
            default: return error(1, "Unknown tag");
        }
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        JSONObject user = findUser("phone", get(p, "email"));
        if (user == null || !user.getString("password").equals(get(p, "password"))) {
            return error(1, "Incorrect phone or password!");
        }
        return userReply(user, get(p, "imei"));
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        JSONObject user;
        synchronized (users) {
            if (findUser("phone", get(p, "phone")) != null || findUser("email", get(p, "email")) != null) {
                return error(2, "User already existed");
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            user = new JSONObject().put("uid", "u" + (1000 + users.size())).put("created_at", now);
            for (String f : new String[] {"name", "email", "phone", "password"}) {
                user.put(f, get(p, f));
            }
            users.add(user);
        }
        return userReply(user, get(p, "imei"));
    }

    private JSONObject userReply(JSONObject user, String imei) throws Exception {
        JSONObject u = copy(user, null, "name", "email", "phone", "created_at").put("imei", imei);
        return new JSONObject().put("success", 1).put("uid", user.getString("uid")).put("user", u);
    }

    private JSONObject findUser(String key, String value) throws Exception {
        synchronized (users) {
            for (JSONObject u : users) {
                if (!value.isEmpty() && value.equals(u.optString(key))) return u;
            }
        }
        return null;
    }

    private JSONObject sitesOf(String phone) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray sites = data.getJSONArray("sites");
        for (int i = 0; i < sites.length(); i++) {
            JSONObject site = sites.getJSONObject(i);
            JSONArray phones = site.getJSONArray("phones");
            for (int j = 0; j < phones.length(); j++) {
                if (phones.getString(j).equals(phone)) {
                    out.put(copy(site, null, "autoid", "namesitio", "estado", "vehiculoimei", "name"));
                    break;
                }
            }
        }
        return new JSONObject().put("list", out);
    }

    private JSONObject questions(String project, String antdes) throws Exception {
        JSONArray all = child(find(data.getJSONArray("projects"), project), "questions");
        JSONArray chosen = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject q = all.getJSONObject(i);
            if (antdes.isEmpty() || antdes.equals(q.optString("beforeafter"))) chosen.put(q);
        }
        return list(chosen, project, "autoid", "nameproject");
    }

    private JSONObject upload(Map<String, String> p) throws Exception {
        String img = get(p, "img").replaceAll("\\s", "");
        if (get(p, "ticketid").isEmpty() || img.isEmpty()) return error(1, "Incomplete ticket");
        try {
            Base64.getDecoder().decode(img);
        } catch (IllegalArgumentException e) {
            return error(1, "Invalid image");
        }
        JSONObject t = new JSONObject();
        for (String f : TICKET_FIELDS) {
            t.put(f, get(p, f));
        }
        tickets.add(t);
        return new JSONObject().put("success", 1).put("id", get(p, "id"));
    }

    private JSONObject names(JSONArray src) throws Exception {
        return list(src, null, "autoid", "nameproject");
    }

    /** {"list":[...]} of the given keys of each entry; with a project, adds "count" = total/received. */
    private JSONObject list(JSONArray src, String project, String... keys) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < src.length(); i++) {
            out.put(copy(src.getJSONObject(i), project, keys));
        }
        return new JSONObject().put("list", out);
    }

    private JSONObject copy(JSONObject src, String project, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, src.getString(k));
        }
        if (project != null) {
            o.put("count", src.getString("total") + "/" + receivedFor(project, src.getString("autoid")));
        }
        return o;
    }

    private int receivedFor(String project, String question) throws Exception {
        int n = 0;
        synchronized (tickets) {
            for (JSONObject t : tickets) {
                if (project.equals(t.optString("projectid")) && question.equals(t.optString("numpregid"))) n++;
            }
        }
        return n;
    }

    private JSONArray options(String project) throws Exception {
        return child(find(data.getJSONArray("projects"), project), "options");
    }

    private JSONArray sectors() throws Exception {
        return data.getJSONArray("sectors");
    }

    private JSONArray beforeAfter(String project, String option) throws Exception {
        return child(find(options(project), option), "beforeafter");
    }

    /** The entry of arr whose autoid is the given one, or null. */
    private static JSONObject find(JSONArray arr, String autoid) throws Exception {
        for (int i = 0; i < arr.length(); i++) {
            if (arr.getJSONObject(i).getString("autoid").equals(autoid)) return arr.getJSONObject(i);
        }
        return null;
    }

    /** The array under key of obj, or an empty array when obj is null or has none. */
    private static JSONArray child(JSONObject obj, String key) throws Exception {
        return obj != null && obj.has(key) ? obj.getJSONArray(key) : new JSONArray();
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("success", 0).put("error", code).put("error_msg", msg);
    }
}
