/*
 * Stand-in for the app's own server, which can't be had: the user centre (OAuth password and
 * refresh grants, token check, login pre-check), SMS codes, account activation, password and phone
 * changes, QR-code login, ticket check, file uploads, tasks, message pop-ups, the app version, the
 * remote maintenance config and the H5 pages the app opens. A JDK HTTP server on 127.0.0.1 with
 * in-memory state seeded from stubs/backend/seed.json. SMS codes are printed to stdout, as the
 * phone would receive them.
 * Start: Backend.main (port 18089 or the first argument), or Backend.start(port) / stop() in tests;
 * tests read and set its state through the static methods (lastSmsCode, setMaintenance, ...).
 */
package com.meltatec.community.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {

    public static final int PORT = 18089;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson JS = new Gson(); // escapes < > & ' for strings put into a script
    private static final Random RND = new SecureRandom();
    private static final Map<String, Route> ROUTES = new HashMap<>();

    private static HttpServer server;
    private static int port = PORT;
    private static JsonObject db;                                      // the seed, changed in place
    private static final Map<String, JsonObject> tokens = new HashMap<>(); // access and refresh tokens
    private static final Map<String, String[]> sms = new HashMap<>();    // phone -> code, purpose, expiry
    private static final Map<String, byte[]> files = new HashMap<>();    // ossKey -> bytes
    private static final Map<String, String> fileTypes = new HashMap<>();
    private static final Map<String, String> qr = new HashMap<>();       // uuid -> "" waiting, else user
    private static final Map<String, Integer> progress = new HashMap<>(); // member|task -> value
    private static final Set<String> awarded = new HashSet<>();         // member|task
    private static final Map<String, Integer> points = new HashMap<>();  // member -> points
    private static final Set<String> readIds = new HashSet<>();         // message pop-ups read
    private static int seq;

    private interface Route { Reply on(Req q) throws Exception; }

    static {
        ROUTES.put("/usercenter/oauth/token", Backend::token);
        ROUTES.put("/usercenter/oauth/check_token", Backend::checkToken);
        ROUTES.put("/usercenter/authenticate/checkLogin", Backend::checkLogin);
        ROUTES.put("/odms/common/countrycode/list", Backend::countries);
        ROUTES.put("/odms/common/member/activate/verify", q -> newPhone(q, null));
        ROUTES.put("/odms/common/member/phonecodeNew", q -> newPhone(q, "register"));
        ROUTES.put("/odms/common/member/activate/saveNew", Backend::register);
        ROUTES.put("/usercenter/authenticate/phonecodeNew", q -> accountCode(q, "reset"));
        ROUTES.put("/usercenter/authenticate/forgotPasswordNew", q -> newPassword(q, "reset"));
        ROUTES.put("/usercenter/authenticate/sendSms", q -> accountCode(q, "change"));
        ROUTES.put("/usercenter/authenticate/changePassword", q -> newPassword(q, "change"));
        ROUTES.put("/odms/common/updatephone/phonecodeNew", q -> newPhone(q, "updatephone"));
        ROUTES.put("/odms/api/account/updatephoneNew", Backend::updatePhone);
        ROUTES.put("/odms/api/account/checkpassword", Backend::checkPassword);
        ROUTES.put("/usercenter/api/authenticate/modifypwdNew", Backend::modifyPassword);
        ROUTES.put("/usercenter/qrcode/login", Backend::qrLogin);
        ROUTES.put("/ticket/api/check", Backend::ticket);
        ROUTES.put("/oss/upload", Backend::upload);
        ROUTES.put("/taskmanagement/api/systemtasklog/charge", Backend::charge);
        ROUTES.put("/taskmanagement/api/systemtask/receiveAward", Backend::award);
        ROUTES.put("/message/api/pop/list", Backend::messages);
        ROUTES.put("/message/api/pop/read", Backend::readMessage);
        ROUTES.put("/open/platform/version", q -> ok(db.get("version")));
        ROUTES.put("/api/fetch_all_configs", Backend::maintainStatus);
        ROUTES.put("/api/fetch_all_app_address", Backend::maintainPage);
        ROUTES.put("/h5", Backend::index);
        ROUTES.put("/h5/", Backend::index);
        ROUTES.put("/h5/index", Backend::index);
        ROUTES.put("/h5/org", Backend::orgPage);
        ROUTES.put("/h5/home", q -> tab(q, "home"));
        ROUTES.put("/h5/message", q -> tab(q, "message"));
        ROUTES.put("/h5/mine", q -> tab(q, "mine"));
        ROUTES.put("/h5/account", q -> fixAccount(q, "isRelated"));
        ROUTES.put("/h5/phone", q -> fixAccount(q, "isValidated"));
        ROUTES.put("/h5/agreement", Backend::agreement);
        ROUTES.put("/_test/state", Backend::testState);
    }

    private Backend() {
    }

    // ---------------------------------------------------------------- start, stop, state for tests

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println((server == null ? "a backend already answers on" : "backend stand-in on")
                + " http://127.0.0.1:" + port + " (seed " + seedPath() + ")");
        new CountDownLatch(1).await();
    }

    /**
     * Starts the server on 127.0.0.1:port with the seed state. Does nothing if a backend already
     * answers there (started before, by another class loader such as a Robolectric sandbox, or by
     * the start command).
     */
    public static synchronized void start(int port) throws IOException {
        if (server != null && server.getAddress().getPort() == port) return;
        stop();
        Backend.port = port;
        try {
            state("ping");
            return;
        } catch (IOException notRunning) {
            load();
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.createContext("/", Backend::serve);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    // The state for tests is read over HTTP, so it is the one of the server that runs on the port.

    /** Back to the seed: accounts, tokens, codes, uploads, tasks and read marks as at the start. */
    public static void reset() throws IOException {
        state("reset");
    }

    /** The last SMS code sent to this phone and not used yet, or null. */
    public static String lastSmsCode(String phone) throws IOException {
        String code = state("sms&phone=" + phone);
        return code.isEmpty() ? null : code;
    }

    /** The maintenance switch that the remote config endpoints report. */
    public static void setMaintenance(boolean on) throws IOException {
        state("maintenance&on=" + on);
    }

    /** How long the access tokens issued from now on last (until reset). */
    public static void setAccessTokenSeconds(int seconds) throws IOException {
        state("tokenSeconds&access=" + seconds);
    }

    public static boolean isMaintenance() throws IOException {
        return Boolean.parseBoolean(state("maintenance"));
    }

    /** Opens a QR login session, as a web page showing the code would; returns the QR content. */
    public static String newQrLogin() throws IOException {
        return state("qr");
    }

    /** The user who confirmed the QR login session ("" while waiting, null if unknown). */
    public static String qrLoginUser(String qrContent) throws IOException {
        String user = state("qrUser&uuid=" + queryParam(qrContent, "uuid"));
        return user.equals("null") ? null : user;
    }

    private static String state(String query) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/_test/state?do=" + query)
                .openConnection(Proxy.NO_PROXY);
        c.setConnectTimeout(2000);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Reply testState(Req q) throws IOException {
        switch (q.p("do")) {
            case "reset":
                load();
                return text("ok");
            case "sms":
                String[] c = sms.get(q.p("phone"));
                return text(c == null ? "" : c[0]);
            case "maintenance":
                if (!q.p("on").isEmpty()) db.getAsJsonObject("maintenance").addProperty("on", Boolean.parseBoolean(q.p("on")));
                return text(String.valueOf(maintenance()));
            case "qr":
                String id = UUID.randomUUID().toString().replace("-", "");
                qr.put(id, "");
                return text(q.base() + "/usercenter/qrcode/scan?loginType=qrcode&uuid=" + id);
            case "qrUser":
                return text(String.valueOf(qr.get(q.p("uuid"))));
            case "tokenSeconds":
                db.getAsJsonObject("tokenSeconds").addProperty("access", Integer.parseInt(q.p("access")));
                return text("ok");
            default:
                return text("ok");
        }
    }

    private static void load() throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(seedPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        tokens.clear(); sms.clear(); files.clear(); fileTypes.clear(); qr.clear();
        progress.clear(); awarded.clear(); points.clear(); readIds.clear();
        seq = 5000;
    }

    private static boolean maintenance() {
        return db.getAsJsonObject("maintenance").get("on").getAsBoolean();
    }

    private static Path seedPath() {
        String p = System.getProperty("backend.seed");
        if (p != null) return Paths.get(p);
        Path rel = Paths.get("stubs", "backend", "seed.json");
        if (Files.exists(rel)) return rel;
        try { // from a build folder (target/test-classes) up to the project
            for (Path d = Paths.get(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                 d != null; d = d.getParent()) {
                if (Files.exists(d.resolve(rel))) return d.resolve(rel);
            }
        } catch (Exception ignored) {
        }
        return rel;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        String path, query, host, auth, fileName, fileType;
        byte[] file;

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String base() {
            return "http://" + host;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req q = read(ex);
            Route route = q.path.startsWith("/oss/file/") ? Backend::file : ROUTES.get(q.path);
            synchronized (Backend.class) {
                r = route == null ? json(404, model(404, "not found: " + q.path, null)) : route.on(q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = json(500, model(500, String.valueOf(e), null));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) ex.getResponseBody().write(r.body);
        ex.close();
    }

    /** Query, form, JSON and multipart parameters all land in one map. */
    private static Req read(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.path = ex.getRequestURI().getPath();
        q.query = ex.getRequestURI().getRawQuery();
        q.host = ex.getRequestHeaders().getFirst("Host");
        if (q.host == null) q.host = "127.0.0.1:" + server.getAddress().getPort();
        q.auth = ex.getRequestHeaders().getFirst("Authorization");
        form(q.p, q.query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(q.p, text);
        } else if (type.startsWith("multipart/form-data")) {
            multipart(q, body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (text.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) q.p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return q;
    }

    private static void form(Map<String, String> into, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void multipart(Req q, byte[] b, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, delim, 0);
        while (i >= 0 && i + delim.length + 2 <= b.length && b[i + delim.length] != '-') {
            int start = i + delim.length + 2;
            int next = indexOf(b, delim, start);
            int headEnd = indexOf(b, gap, start);
            if (next < 0 || headEnd < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName == null) {
                q.p.put(name, new String(data, StandardCharsets.UTF_8));
            } else if ("multipartFile".equals(name)) {
                q.fileName = fileName;
                q.file = data;
                Matcher m = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                q.fileType = m.find() ? m.group(1) : "application/octet-stream";
            }
            i = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String queryParam(String url, String key) {
        Matcher m = Pattern.compile("[?&#]" + key + "=([^&#]*)").matcher(url == null ? "" : url);
        return m.find() ? decode(m.group(1)) : null;
    }

    private static Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, Object> model(int code, String message, Object object) {
        Map<String, Object> m = map("code", code, "message", message);
        if (object != null) m.put("object", object);
        return m;
    }

    private static Reply answer(int code, String message) {
        return json(200, model(code, message, null));
    }

    private static Reply ok(Object object) {
        return json(200, model(200, "success", object));
    }

    private static Reply oauthError(String error, String description) {
        return json(400, map("error", error, "error_description", description));
    }

    private static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- data

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int n(JsonObject o, String k, int otherwise) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? otherwise : e.getAsInt();
    }

    private static List<JsonObject> all(JsonObject in, String list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : in.getAsJsonArray(list)) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject find(JsonObject in, String list, String key, String value) {
        for (JsonObject o : all(in, list)) if (s(o, key).equals(value)) return o;
        return null;
    }

    private static JsonObject user(String userId) {
        return find(db, "accounts", "userId", userId);
    }

    /** The local account with this phone (and area code, when one is given). */
    private static JsonObject local(String phone, String area) {
        for (JsonObject a : all(db, "accounts")) {
            if (s(a, "type").equals("local") && s(a, "phone").equals(phone)
                    && (area.isEmpty() || s(a, "areaCode").equals(area.replace("+", "")))) return a;
        }
        return null;
    }

    /** local:phone[:area] or enterprise:company:user */
    private static JsonObject account(String username) {
        String[] u = username.split(":", 3);
        if (u[0].equals("local") && u.length > 1) return local(u[1], u.length > 2 ? u[2] : "");
        if (u[0].equals("enterprise") && u.length == 3) {
            for (JsonObject a : all(db, "accounts")) {
                if (s(a, "company").equals(u[1]) && s(a, "user").equals(u[2])) return a;
            }
        }
        return null;
    }

    private static String username(JsonObject a) {
        return s(a, "type").equals("local") ? "local:" + loginName(a) : "enterprise:" + s(a, "company") + ":" + s(a, "user");
    }

    /** What the app saves as login name: phone:area for local accounts, the user name in a company. */
    private static String loginName(JsonObject a) {
        return s(a, "type").equals("local") ? s(a, "phone") + ":" + s(a, "areaCode") : s(a, "user");
    }

    /** null, or the token error for the account's company */
    private static String companyState(JsonObject a) {
        if (!s(a, "type").equals("enterprise")) return null;
        JsonObject c = find(db, "companies", "code", s(a, "company"));
        if (c == null) return "company_not_found";
        if (!c.get("enabled").getAsBoolean()) return "company_unavailable";
        if (LocalDate.parse(s(c, "expires")).isBefore(LocalDate.now())) return "company_expired";
        return null;
    }

    private static boolean validPhone(String phone, String area) {
        JsonObject country = find(db, "countries", "countryCode", "+" + area.replace("+", ""));
        int max = country == null ? 15 : n(country, "phoneLength", 15);
        return phone.matches("\\d{5,15}") && phone.length() <= max;
    }

    private static JsonObject member(String orgId, String memberId) {
        JsonObject org = find(db, "organizations", "id", orgId);
        return org == null ? null : find(org, "members", "memberId", memberId);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject tokenUser(String token, String kind) {
        JsonObject t = tokens.get(token);
        if (t == null || !s(t, "kind").equals(kind) || t.get("exp").getAsLong() < now()) return null;
        return user(s(t, "userId"));
    }

    // ---------------------------------------------------------------- OAuth and login

    private static Reply token(Req q) {
        JsonObject a;
        String refresh = null;
        switch (q.p("grant_type")) {
            case "password":
                String name = q.p("username");
                if (name.startsWith("enterprise:") && find(db, "companies", "code", name.split(":", 3)[1]) == null) {
                    return oauthError("company_not_found", "Company not found");
                }
                a = account(name);
                if (a == null) return oauthError("user_not_found", "User not found");
                if (!s(a, "password").equals(q.p("password"))) return oauthError("invalid_grant", "Bad credentials");
                break;
            case "refresh_token":
                refresh = q.p("refresh_token");
                a = tokenUser(refresh, "refresh");
                if (a == null) return oauthError("invalid_grant", "Invalid refresh token: " + refresh);
                break;
            default:
                return oauthError("unsupported_grant_type", "Unsupported grant type: " + q.p("grant_type"));
        }
        String company = companyState(a);
        if (company != null) return oauthError(company, company.replace('_', ' '));
        JsonObject life = db.getAsJsonObject("tokenSeconds");
        String access = UUID.randomUUID().toString();
        tokens.put(access, tokenEntry(a, "access", n(life, "access", 43200)));
        if (refresh == null) {
            refresh = UUID.randomUUID().toString();
            tokens.put(refresh, tokenEntry(a, "refresh", n(life, "refresh", 2592000)));
        }
        return json(200, map("access_token", access, "token_type", "bearer", "refresh_token", refresh,
                "expires_in", n(life, "access", 43200), "scope", "all", "user_id", s(a, "userId"),
                "user_name", username(a), "name", s(a, "name"), "login_name", loginName(a),
                "login_type", s(a, "type"),
                "belong_to", s(a, "type").equals("local") ? "local" : s(a, "company"),
                "company_code", s(a, "company"), "lang", "zh_CN"));
    }

    private static JsonObject tokenEntry(JsonObject a, String kind, int seconds) {
        JsonObject t = new JsonObject();
        t.addProperty("userId", s(a, "userId"));
        t.addProperty("kind", kind);
        t.addProperty("exp", now() + seconds);
        return t;
    }

    /** exp is in seconds since 1970, as in an OAuth check_token answer. */
    private static Reply checkToken(Req q) {
        JsonObject t = tokens.get(q.p("token"));
        JsonObject a = tokenUser(q.p("token"), "access");
        if (a == null) return oauthError("invalid_token", t == null ? "Token was not recognised" : "Token has expired");
        return json(200, map("user_name", username(a), "name", s(a, "name"),
                "client_id", s(db.getAsJsonObject("client"), "id"), "exp", t.get("exp").getAsLong(),
                "user_id", s(a, "userId"), "login_name", loginName(a), "login_type", s(a, "type"),
                "belong_to", s(a, "type").equals("local") ? "local" : s(a, "company"),
                "scope", new String[]{"all"}, "active", true));
    }

    /** 1 no such account, 2 wrong password, 3 company disabled, 4 expired, 11/12 account or phone to complete, 200 ok */
    private static Reply checkLogin(Req q) {
        JsonObject a = account(q.p("username"));
        if (a == null) return answer(1, "account not found");
        if (!s(a, "password").equals(q.p("password"))) return answer(2, "wrong password");
        String company = companyState(a);
        if ("company_unavailable".equals(company)) return answer(3, "software is disabled");
        if ("company_expired".equals(company)) return answer(4, "software has expired");
        Map<String, Object> m = map("id", s(a, "userId"), "loginname", loginName(a), "username", username(a),
                "logintype", s(a, "type"), "enabled", true, "accountNonExpired", true, "accountNonLocked", true,
                "credentialsNonExpired", true,
                "belongto", s(a, "type").equals("local") ? "local" : s(a, "company"), "mobile", s(a, "phone"),
                "lang", "zh_CN", "name", s(a, "name"), "isRelated", n(a, "isRelated", 1),
                "isValidated", n(a, "isValidated", 1), "usercenterUrl", q.base() + "/usercenter");
        int code = n(a, "isRelated", 1) == 0 ? 11 : n(a, "isValidated", 1) == 0 ? 12 : 200;
        return json(200, model(code, code == 200 ? "success" : "account to complete", m));
    }

    private static Reply countries(Req q) {
        Map<String, Object> list = map("list", db.get("countries"));
        return json(200, map("code", "200", "resultData", GSON.toJson(list)));
    }

    // ---------------------------------------------------------------- SMS codes and account changes

    private static Reply sendCode(String phone, String area, String purpose) {
        String code = String.format("%06d", RND.nextInt(1_000_000));
        sms.put(phone, new String[]{code, purpose, String.valueOf(now() + 300)});
        System.out.println("[sms] +" + area + " " + phone + ": " + code + " (" + purpose + ")");
        return answer(200, "code sent");
    }

    private static boolean useCode(String phone, String purpose, String code) {
        String[] c = sms.get(phone);
        if (c == null || !c[1].equals(purpose) || !c[0].equals(code) || Long.parseLong(c[2]) < now()) return false;
        sms.remove(phone);
        return true;
    }

    /** A phone that is not registered yet: checked only (purpose null), or sent a code. */
    private static Reply newPhone(Req q, String purpose) {
        String phone = q.p("mobile"), area = q.p("areaCode").replace("+", "");
        if (!validPhone(phone, area)) return answer(400, "invalid phone number");
        if (local(phone, area) != null) return answer(6007, "phone already registered");
        return purpose == null ? answer(200, "phone can be registered") : sendCode(phone, area, purpose);
    }

    /** A code to the phone of an existing local account. */
    private static Reply accountCode(Req q, String purpose) {
        JsonObject a = local(q.p("phone"), q.p("areaCode"));
        if (a == null) return answer(404, "account not found");
        return sendCode(s(a, "phone"), s(a, "areaCode"), purpose);
    }

    private static Reply register(Req q) {
        String phone = q.p("phone"), area = q.p("areaCode").replace("+", "");
        if (!validPhone(phone, area)) return answer(400, "invalid phone number");
        if (local(phone, area) != null) return answer(6007, "phone already registered");
        if (q.p("pwd").length() < 6) return answer(400, "password too short");
        if (!useCode(phone, "register", q.p("code"))) return answer(1, "wrong verification code");
        JsonObject a = new JsonObject();
        a.addProperty("userId", "u" + (++seq));
        a.addProperty("type", "local");
        a.addProperty("phone", phone);
        a.addProperty("areaCode", area);
        a.addProperty("password", q.p("pwd"));
        a.addProperty("name", phone);
        db.getAsJsonArray("accounts").add(a);
        return ok(map("userId", s(a, "userId"), "loginName", username(a)));
    }

    private static Reply newPassword(Req q, String purpose) {
        JsonObject a = local(q.p("phone"), q.p("areaCode"));
        if (a == null) return answer(404, "account not found");
        if (q.p("newPwd").length() < 6) return answer(400, "password too short");
        if (!useCode(s(a, "phone"), purpose, q.p("phoneCode"))) return answer(1, "wrong verification code");
        a.addProperty("password", q.p("newPwd"));
        return answer(200, "password changed");
    }

    private static Reply updatePhone(Req q) {
        JsonObject a = user(q.p("userId"));
        String phone = q.p("phone"), area = q.p("areaCode").replace("+", "");
        if (a == null || !s(a, "type").equals("local")) return answer(404, "account not found");
        if (local(phone, area) != null) return answer(6007, "phone already registered");
        if (!useCode(phone, "updatephone", q.p("code"))) return answer(1, "wrong verification code");
        a.addProperty("phone", phone);
        a.addProperty("areaCode", area);
        return answer(200, "phone changed");
    }

    private static Reply checkPassword(Req q) {
        JsonObject a = user(q.p("userId"));
        if (a == null) return answer(404, "account not found");
        return s(a, "password").equals(q.p("password")) ? answer(200, "password correct") : answer(1, "wrong password");
    }

    /** The body carries the client's Basic authorization value. */
    private static Reply modifyPassword(Req q) {
        JsonObject c = db.getAsJsonObject("client");
        String basic = "Basic " + Base64.getEncoder().encodeToString(
                (s(c, "id") + ":" + s(c, "secret")).getBytes(StandardCharsets.UTF_8));
        if (!basic.equals(q.p("authorization"))) return answer(401, "client not authorised");
        JsonObject a = user(q.p("userId"));
        if (a == null) return answer(404, "account not found");
        if (q.p("newPwd").length() < 6) return answer(400, "password too short");
        a.addProperty("password", q.p("newPwd"));
        return answer(200, "password changed");
    }

    // ---------------------------------------------------------------- QR codes, uploads, tasks

    /** Confirms a waiting QR login session for the user of the bearer token, if one is sent. */
    private static Reply qrLogin(Req q) {
        String id = queryParam(q.p("code"), "uuid");
        if (id == null || !"".equals(qr.get(id))) return answer(1, "QR code expired");
        String token = q.auth != null && q.auth.startsWith("Bearer ") ? q.auth.substring(7).trim() : q.p("access_token");
        JsonObject a = tokenUser(token, "access");
        qr.put(id, a == null ? "anonymous" : s(a, "userId"));
        return answer(200, "login confirmed");
    }

    /** mpmsell#code#message, as the ticket machine page reads it */
    private static Reply ticket(Req q) {
        JsonObject t = find(db, "tickets", "code", q.p("code"));
        if (t == null) return text("mpmsell#404#unknown ticket");
        if (!s(t, "orgId").equals(q.p("orgId"))) return text("mpmsell#403#ticket of another organisation");
        if (t.has("used")) return text("mpmsell#409#ticket already used");
        t.addProperty("used", true);
        return text("mpmsell#200#" + s(t, "name"));
    }

    private static Reply upload(Req q) {
        if (q.file == null) return answer(400, "no multipartFile");
        String id = String.valueOf(++seq);
        String key = "file/" + id + "/" + q.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, q.file);
        fileTypes.put(key, q.fileType);
        return ok(map("id", id, "ossKey", key, "ossUrl", q.base() + "/oss/" + key));
    }

    private static Reply file(Req q) {
        String key = q.path.substring("/oss/".length());
        byte[] b = files.get(key);
        return b == null ? json(404, model(404, "no such file", null)) : new Reply(200, fileTypes.get(key), b);
    }

    private static JsonObject task(String id, String orgId) {
        JsonObject t = find(db, "tasks", "id", id);
        return t == null || !s(t, "orgId").equals(orgId) ? null : t;
    }

    private static Reply charge(Req q) {
        JsonObject t = task(q.p("businessId"), q.p("orgId"));
        if (t == null) return answer(404, "task not found");
        if (member(q.p("orgId"), q.p("memberId")) == null) return answer(404, "member not found");
        String key = q.p("memberId") + "|" + s(t, "id");
        int value = progress.getOrDefault(key, 0) + (q.p("completeValue").matches("\\d+") ? Integer.parseInt(q.p("completeValue")) : 1);
        progress.put(key, value);
        return ok(map("progress", value, "target", n(t, "target", 1),
                "completed", value >= n(t, "target", 1)));
    }

    /** receiveAward, and the app's retry of it */
    private static Reply award(Req q) {
        JsonObject t = task(q.p("systemTaskId"), q.p("orgId"));
        if (t == null) return answer(404, "task not found");
        String key = q.p("memberId") + "|" + s(t, "id");
        if (progress.getOrDefault(key, 0) < n(t, "target", 1)) return answer(4001, "task not completed");
        if (!awarded.add(key)) return answer(4002, "award already received");
        int total = points.merge(q.p("memberId"), n(t, "points", 0), Integer::sum);
        return ok(map("points", n(t, "points", 0), "total", total));
    }

    // ---------------------------------------------------------------- message pop-ups

    private static List<JsonObject> messagesFor(String orgId, String memberId, boolean unreadOnly) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : all(db, "messages")) {
            if (s(m, "orgId").equals(orgId) && (s(m, "memberId").isEmpty() || s(m, "memberId").equals(memberId))
                    && !(unreadOnly && readIds.contains(s(m, "id")))) out.add(m);
        }
        return out;
    }

    private static Reply messages(Req q) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messagesFor(q.p("orgId"), q.p("memberId"), true)) {
            JsonObject c = m.deepCopy();
            if (s(c, "clickUrl").startsWith("/")) c.addProperty("clickUrl", q.base() + s(c, "clickUrl"));
            list.add(c);
        }
        Map<String, Object> page = map("size", list.size(), "pageSize", 20, "pageNum", 1, "list", list);
        Map<String, Object> m = model(200, "success", null);
        m.put("resultData", page);
        return json(200, m);
    }

    private static Reply readMessage(Req q) {
        JsonObject m = find(db, "messages", "id", q.p("id"));
        if (m == null || !s(m, "orgId").equals(q.p("orgId"))) return answer(404, "message not found");
        if ("0".equals(q.p("readStatus"))) readIds.remove(q.p("id")); else readIds.add(q.p("id"));
        return answer(200, "success");
    }

    // ---------------------------------------------------------------- remote maintenance config

    private static Reply maintainStatus(Req q) {
        return json(200, map("code", !q.p("appName").equals("maintain_status") ? "404" : maintenance() ? "1001" : "1000",
                "env", q.p("env")));
    }

    private static Reply maintainPage(Req q) {
        if (!q.p("appName").equals("maintain_page")) return json(200, model(404, "unknown appName", null));
        JsonObject m = db.getAsJsonObject("maintenance").deepCopy();
        m.remove("on");
        m.addProperty("isupdate", maintenance() ? "yes" : "no");
        return json(200, m);
    }

    // ---------------------------------------------------------------- H5 pages

    private static JsonObject pageUser(Req q) {
        JsonObject a = tokenUser(q.p("access_token"), "access");
        if (a == null) a = user(q.p("user_id"));
        return a != null ? a : user(q.p("userId"));
    }

    /** The home host: an enterprise user's home (MainActivity's page), or a local user's organisation choice. */
    private static Reply index(Req q) {
        JsonObject a = pageUser(q);
        if (a == null || !s(a, "type").equals("enterprise")) return orgPage(q);
        JsonObject c = find(db, "companies", "code", s(a, "company"));
        return html(c == null ? "Home" : s(c, "name"), "<p>" + esc(s(a, "name")) + "</p><p id=\"loc\">Locating…</p><script>"
                + "function showLocation(p){document.getElementById('loc').textContent=p?p.latitude+', '+p.longitude:'No fix';}"
                + "Bridge.postMessage(" + JS.toJson(GSON.toJson(map("func", "getLocation", "callback", "showLocation", "params", Map.of()))) + ");</script>");
    }

    /** Organisation choice; picking one joins it if need be and hands the tabs to the app's Bridge. */
    private static Reply orgPage(Req q) {
        JsonObject a = pageUser(q);
        if (a == null) return html("Organisations", "<p>Not logged in.</p>");
        JsonObject org = find(db, "organizations", "id", q.p("pick"));
        if (org == null) {
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonObject o : all(db, "organizations")) {
                b.append("<li><a href=\"?").append(esc(q.query == null ? "" : q.query)).append("&amp;pick=")
                        .append(esc(s(o, "id"))).append("\">").append(esc(s(o, "name"))).append("</a></li>");
            }
            return html("Choose an organisation", b + "</ul>");
        }
        JsonObject m = find(org, "members", "userId", s(a, "userId"));
        if (m == null) {
            m = new JsonObject();
            m.addProperty("memberId", "m" + (++seq));
            m.addProperty("userId", s(a, "userId"));
            m.addProperty("memberName", s(a, "name"));
            m.addProperty("memberNo", "NO" + seq);
            m.addProperty("unitIds", "");
            m.addProperty("unitNames", "");
            org.getAsJsonArray("members").add(m);
        }
        // in the form the app's OrgCache reads: userInfo's member fields, then ORGINFO with the organisation's
        // type and name (each value it reads is followed by another key)
        Map<String, String> info = new LinkedHashMap<>();
        info.put("orgId", s(org, "id"));
        for (String k : new String[]{"memberId", "unitIds", "unitNames", "memberName", "memberNo", "userId"}) info.put(k, s(m, k));
        Map<String, Object> orgInfo = map("organizationTypeValue", s(org, "typeValue"), "organizationName", s(org, "name"),
                "organizationId", s(org, "id"));
        String tabQuery = "?orgId=" + s(org, "id") + "&memberId=" + s(m, "memberId");
        JsonObject tabs = org.getAsJsonObject("tabs");
        Map<String, Object> open = map("homeName", s(tabs, "homeName"),
                "homeURL", q.base() + "/h5/home" + tabQuery, "messageName", s(tabs, "messageName"),
                "messageURL", q.base() + "/h5/message" + tabQuery, "myName", s(tabs, "myName"),
                "myURL", q.base() + "/h5/mine" + tabQuery);
        return html(s(org, "name"), "<p>Opening…</p><script>"
                + "Bridge.postMessage(" + JS.toJson(bridge("saveCache", Map.of("value", "userInfo=" + GSON.toJson(info) + "&ORGINFO=" + GSON.toJson(orgInfo)))) + ");"
                + "Bridge.postMessage(" + JS.toJson(bridge("openHomePage", open)) + ");</script>");
    }

    private static String bridge(String func, Object params) {
        Map<String, Object> m = map("func", func, "callback", "", "params", params);
        return GSON.toJson(m);
    }

    private static Reply tab(Req q, String which) {
        JsonObject org = find(db, "organizations", "id", q.p("orgId"));
        JsonObject m = member(q.p("orgId"), q.p("memberId"));
        if (org == null || m == null) return html("Not found", "<p>No such organisation member.</p>");
        JsonObject tabs = org.getAsJsonObject("tabs");
        StringBuilder b = new StringBuilder("<p>" + esc(s(org, "name")) + " · " + esc(s(m, "memberName")) + "</p>");
        if (which.equals("home")) {
            b.append("<p>Points: ").append(points.getOrDefault(s(m, "memberId"), 0)).append("</p><ul>");
            for (JsonObject t : all(db, "tasks")) {
                if (s(t, "orgId").equals(s(org, "id"))) b.append("<li>").append(esc(s(t, "name"))).append("</li>");
            }
            b.append("</ul>");
        } else if (which.equals("message")) {
            b.append("<ul>");
            for (JsonObject msg : messagesFor(s(org, "id"), s(m, "memberId"), false)) {
                b.append("<li>").append(readIds.contains(s(msg, "id")) ? "" : "• ").append(esc(s(msg, "title")))
                        .append(": ").append(esc(s(msg, "msgText"))).append("</li>");
            }
            b.append("</ul>");
        } else {
            JsonObject a = user(s(m, "userId"));
            b.append("<p>No. ").append(esc(s(m, "memberNo"))).append(" · ").append(esc(s(m, "unitNames")))
                    .append("</p><p>Phone: ").append(esc(s(a, "phone"))).append("</p>");
        }
        return html(s(tabs, which.equals("mine") ? "myName" : which + "Name"), b.toString());
    }

    /** The account page (login code 11) and the phone page (code 12): confirming completes the account. */
    private static Reply fixAccount(Req q, String flag) {
        JsonObject a = flag.equals("isRelated") ? user(q.p("userId")) : local(q.p("phone"), q.p("areaCode"));
        String title = flag.equals("isRelated") ? "Complete your account" : "Verify your phone";
        if (a == null) return html(title, "<p>Account not found.</p>");
        if (q.p("confirm").equals("1")) {
            a.addProperty(flag, 1);
            return html(title, "<p>Done. Please log in again.</p>");
        }
        return html(title, "<p>" + esc(s(a, "name")) + "</p><p><a href=\"?" + esc(q.query == null ? "" : q.query)
                + "&amp;confirm=1\">Confirm</a></p>");
    }

    private static Reply agreement(Req q) {
        JsonObject a = db.getAsJsonObject("agreements").getAsJsonObject(q.p("type").equals("privacy") ? "privacy" : "service");
        return html(s(a, "title"), "<p>" + esc(s(a, "text")) + "</p>");
    }
}
