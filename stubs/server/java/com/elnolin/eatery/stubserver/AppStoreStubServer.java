// Stand-in for the app-store server the installer talks to (app_store/v1, cashdesk/v1, cashierversion/v1,
// app2 and its file/image hosts), which can't be had here. Plain JDK HTTP server on 127.0.0.1; every answer
// is computed from the request and the catalogue JSON (stubs/server/catalogue.json), files come from the
// folder "files" beside the catalogue. Start: see README.md ("Stand-in app-store server").
package com.elnolin.eatery.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppStoreStubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final JsonObject catalogue;
    private final File filesDir;
    private HttpServer server;
    private ExecutorService executor;
    private String url;

    /** Reads the catalogue; files are served from the folder "files" beside it. */
    public AppStoreStubServer(File catalogueFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(catalogueFile.toPath(), StandardCharsets.UTF_8)) {
            this.catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        }
        this.filesDir = new File(catalogueFile.getAbsoluteFile().getParentFile(), "files");
    }

    /** Binds 127.0.0.1 on port (0 = a free port) and returns the server's base url. */
    public synchronized String start(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-store-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        return url;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String getUrl() {
        return url;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The catalogue answers are computed from; changes to it show in later answers. */
    public JsonObject getCatalogue() {
        return catalogue;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: AppStoreStubServer <port, 0 = free> <catalogue.json>");
            System.exit(2);
        }
        AppStoreStubServer stub = new AppStoreStubServer(new File(args[1]));
        System.out.println("App-store stand-in listening on " + stub.start(Integer.parseInt(args[0])));
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            boolean getOrPost = "GET".equals(method) || "POST".equals(method);
            JsonElement answer = null;
            if (getOrPost) {
                Map<String, String> params = readParams(exchange);
                answer = api(path, params);
            }
            if (answer != null) {
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) && serveFile(exchange, path)) {
                return;
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The answer for an API path, or null when the path is no API. */
    private JsonElement api(String path, Map<String, String> p) {
        try {
            switch (path) {
                case "/app_store/v1/get_appinfo_list":
                    return ok(appInfoList(p));
                case "/app_store/v1/get_last_app":
                    return ok(lastApp(p));
                case "/app_store/v1/get_all_app":
                    return ok(allApps(p));
                case "/app_store/v1/get_third_part_application_list":
                    return ok(thirdPartApps());
                case "/app2/innerApp":
                    return ok(innerApps());
                case "/app_store/v1/get_permit_application_list":
                    return ok(permittedApps());
                case "/app_store/v1/check_app_update":
                    return checkAppUpdate(p);
                case "/cashierversion/v1/auto_update_cashier_version":
                    return autoUpdateCashierVersion(p);
                case "/cashdesk/v1/get_shop_by_code":
                    return shopBy(p, "code", "entityId");
                case "/cashdesk/v1/get_shop_by_entity_id":
                    return shopBy(p, "entityId", "code");
                case "/app2/restVideo2":
                    return videos();
                default:
                    return null;
            }
        } catch (ApiError e) {
            return error(e.getMessage(), e.errorCode);
        }
    }

    // ---- endpoints ----

    /** The shop's apps of the type, each at the newest version the shop is given. */
    private JsonArray appInfoList(Map<String, String> p) {
        JsonObject shop = shop("entityId", required(p, "entityId"));
        String type = required(p, "type");
        JsonObject byType = shop.has("apps") ? shop.getAsJsonObject("apps") : new JsonObject();
        JsonArray result = new JsonArray();
        if (byType.has(type)) {
            for (JsonElement code : byType.getAsJsonArray(type)) {
                JsonObject app = app(code.getAsInt());
                List<JsonObject> versions = versions(app, shop.get("entityId").getAsString());
                if (!versions.isEmpty()) {
                    result.add(appInfo(app, versions.get(0)));
                }
            }
        }
        return result;
    }

    /** The newest version above versionCode, or null. */
    private JsonObject lastApp(Map<String, String> p) {
        JsonObject app = app(intParam(p, "appCode"));
        List<JsonObject> versions = versions(app, null);
        int versionCode = intParam(p, "versionCode");
        if (!versions.isEmpty() && versions.get(0).get("versionCode").getAsInt() > versionCode) {
            return asApp(app, versions.get(0));
        }
        return null;
    }

    /** Every version of appCode the shop (entityId, if given) is given, newest first. */
    private JsonArray allApps(Map<String, String> p) {
        JsonObject app = app(intParam(p, "appCode"));
        String entityId = p.get("entityId");
        JsonArray result = new JsonArray();
        for (JsonObject version : versions(app, isEmpty(entityId) ? null : entityId)) {
            result.add(asApp(app, version));
        }
        return result;
    }

    private JsonArray thirdPartApps() {
        JsonArray result = new JsonArray();
        for (JsonElement e : list("thirdPartApps")) {
            JsonObject tool = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            copy(tool, o, "name", "appName", "packageUrl");
            o.addProperty("iconPath", absolute(str(tool, "iconPath")));
            String file = str(tool, "file");
            o.addProperty("url", absolute(file));
            o.addProperty("md5Str", hashUrl(file));
            result.add(o);
        }
        return result;
    }

    private JsonArray innerApps() {
        JsonArray result = new JsonArray();
        for (JsonElement e : list("innerApps")) {
            JsonObject inner = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            copy(inner, o, "name", "appName");
            String file = str(inner, "file");
            o.addProperty("size", size(file));
            o.addProperty("iconPath", absolute(str(inner, "iconPath")));
            o.addProperty("url", absolute(file));
            result.add(o);
        }
        return result;
    }

    private JsonArray permittedApps() {
        JsonArray result = new JsonArray();
        for (JsonElement name : list("permittedPackages")) {
            JsonObject o = new JsonObject();
            o.add("packageName", name);
            result.add(o);
        }
        return result;
    }

    /** The newest release of appCode above version as CheckUpdateVo, else errorCode 201. */
    private JsonObject checkAppUpdate(Map<String, String> p) {
        JsonObject app = app(intParam(p, "appCode"));
        List<JsonObject> versions = versions(app, null);
        int current = intParam(p, "version");
        if (versions.isEmpty() || versions.get(0).get("versionCode").getAsInt() <= current) {
            return error("already the newest version", "201");
        }
        JsonObject newest = versions.get(0);
        JsonObject o = new JsonObject();
        o.add("property", newest.get("property"));
        o.addProperty("version", str(newest, "version"));
        o.addProperty("content", str(newest, "content"));
        o.addProperty("url", absolute(str(newest, "file")));
        return ok(o);
    }

    /** The newest cashier version above current_version as UpdateInfo, else errorCode 201. */
    private JsonObject autoUpdateCashierVersion(Map<String, String> p) {
        int current = intParam(p, "current_version");
        JsonObject newest = null;
        for (JsonElement e : list("cashierVersions")) {
            JsonObject release = e.getAsJsonObject();
            int code = release.get("version").getAsInt();
            if (code > current && (newest == null || code > newest.get("version").getAsInt())) {
                newest = release;
            }
        }
        if (newest == null) {
            return error("already the newest version", "201");
        }
        JsonObject o = new JsonObject();
        copy(newest, o, "version", "versionName", "updateMsg", "forceUpdate");
        o.addProperty("url", absolute(str(newest, "file")));
        return ok(o);
    }

    private JsonObject shopBy(Map<String, String> p, String key, String answerKey) {
        JsonObject shop = shop(key, required(p, key));
        return ok(shop.get(answerKey));
    }

    /** VideoData[]: group titles with their videos; thumbnails and videos at this server. */
    private JsonArray videos() {
        JsonArray result = new JsonArray();
        for (JsonElement g : list("videos")) {
            JsonObject group = g.getAsJsonObject();
            JsonObject o = new JsonObject();
            copy(group, o, "title");
            JsonArray infos = new JsonArray();
            for (JsonElement v : group.getAsJsonArray("videoInfos")) {
                JsonObject video = v.getAsJsonObject();
                JsonObject info = new JsonObject();
                copy(video, info, "name", "memo");
                info.addProperty("iconPath", absolute(str(video, "iconPath")));
                info.addProperty("url", absolute(str(video, "url")));
                infos.add(info);
            }
            o.add("videoInfos", infos);
            result.add(o);
        }
        return result;
    }

    // ---- catalogue ----

    private JsonObject shop(String key, String value) {
        for (JsonElement e : list("shops")) {
            JsonObject shop = e.getAsJsonObject();
            if (value.equals(str(shop, key))) {
                return shop;
            }
        }
        throw new ApiError("shop not found: " + key + "=" + value, "ERR_CA0061");
    }

    private JsonObject app(int appCode) {
        for (JsonElement e : list("apps")) {
            if (e.getAsJsonObject().get("appCode").getAsInt() == appCode) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError("app not found: " + appCode, "ERR_AS0002");
    }

    /**
     * The app's versions, newest first. With entityId, a version limited to some shops ("entityIds")
     * counts only for those shops; without, every version counts.
     */
    private List<JsonObject> versions(JsonObject app, String entityId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : app.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (entityId == null || !v.has("entityIds") || v.getAsJsonArray("entityIds").contains(new JsonPrimitive(entityId))) {
                result.add(v);
            }
        }
        result.sort((a, b) -> Integer.compare(b.get("versionCode").getAsInt(), a.get("versionCode").getAsInt()));
        return result;
    }

    /** AppInfo: app fields, overridden by the version's own. */
    private JsonObject appInfo(JsonObject app, JsonObject version) {
        JsonObject o = asApp(app, version);
        JsonElement funcDesc = field(app, version, "funcDesc");
        o.remove("funcDesc");
        if (funcDesc != null) {
            o.add("funcDesc", funcDesc);
        }
        String codeUrl = str(field(app, version, "codeUrl"));
        if (codeUrl != null) {
            o.addProperty("codeUrl", absolute(codeUrl));
        }
        JsonElement memo = field(app, version, "qrCodeMemo");
        if (memo != null) {
            o.add("qrCodeMemo", memo);
        }
        o.addProperty("iconPath", absolute(str(field(app, version, "iconPath"))));
        o.addProperty("hashUrl", hashUrl(str(version, "file")));
        o.add("systemRequirementVoList", rows(field(app, version, "systemRequirementVoList"), "iconpath", "logopath"));
        o.add("workingConditionVoList", rows(field(app, version, "workingConditionVoList"), "iconpath"));
        return o;
    }

    /** AsApp: funcDesc as the JSON text of its lines. */
    private JsonObject asApp(JsonObject app, JsonObject version) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"appCode", "name", "appName", "packageUrl", "versionCode", "version", "publishTime", "guide"}) {
            JsonElement value = field(app, version, key);
            if (value != null) {
                o.add(key, value);
            }
        }
        String file = str(version, "file");
        o.addProperty("size", size(file));
        o.addProperty("url", absolute(file));
        JsonElement funcDesc = field(app, version, "funcDesc");
        if (funcDesc != null) {
            o.addProperty("funcDesc", GSON.toJson(funcDesc));
        }
        return o;
    }

    private JsonArray rows(JsonElement rows, String... pathKeys) {
        JsonArray result = new JsonArray();
        if (rows != null) {
            for (JsonElement e : rows.getAsJsonArray()) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                for (String key : pathKeys) {
                    if (row.has(key)) {
                        row.addProperty(key, absolute(str(row, key)));
                    }
                }
                result.add(row);
            }
        }
        return result;
    }

    private static JsonElement field(JsonObject app, JsonObject version, String key) {
        JsonElement value = version.has(key) ? version.get(key) : app.get(key);
        return value == null || value.isJsonNull() ? null : value;
    }

    private JsonArray list(String key) {
        return catalogue.has(key) ? catalogue.getAsJsonArray(key) : new JsonArray();
    }

    // ---- files ----

    /** A path under files/ at this server's address; absolute urls stay as they are. */
    private String absolute(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return url + "/" + path;
    }

    /** md5 of the zip the app downloads (the apk's bytes), then the zip's url. */
    private String hashUrl(String apkPath) {
        return md5(file(apkPath)) + "," + absolute(apkPath.replace(".apk", ".zip"));
    }

    private String size(String path) {
        long bytes = file(path).length();
        if (bytes < 1024) {
            return bytes + "B";
        }
        return bytes < 1024 * 1024 ? String.format(Locale.ROOT, "%.1fKB", bytes / 1024.0)
                : String.format(Locale.ROOT, "%.1fMB", bytes / (1024.0 * 1024));
    }

    private File file(String path) {
        File f = new File(filesDir, path);
        if (!f.isFile()) {
            throw new ApiError("catalogue names a missing file: " + path, "ERR_AS0003");
        }
        return f;
    }

    private static String md5(File f) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves files/ (an app's .zip is its .apk's bytes). False when there is no such file. */
    private boolean serveFile(HttpExchange exchange, String path) throws IOException {
        File root = filesDir.getCanonicalFile();
        File f = new File(root, path).getCanonicalFile();
        if (!f.isFile() && path.endsWith(".zip")) {
            f = new File(root, path.substring(0, path.length() - 4) + ".apk").getCanonicalFile();
        }
        if (!f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator)) {
            return false;
        }
        String type = path.endsWith(".png") ? "image/png"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive"
                : path.endsWith(".zip") ? "application/zip"
                : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(f.toPath()));
        return true;
    }

    // ---- http ----

    /** Query parameters, then form-encoded body parameters (the body's win). */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- ResultMap envelope ----

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject error(String message, String errorCode) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", message);
        o.addProperty("errorCode", errorCode);
        return o;
    }

    private static String required(Map<String, String> p, String key) {
        String value = p.get(key);
        if (isEmpty(value)) {
            throw new ApiError("missing parameter: " + key, "ERR_AS0001");
        }
        return value;
    }

    private static int intParam(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(required(p, key).trim());
        } catch (NumberFormatException e) {
            throw new ApiError("not a number: " + key + "=" + p.get(key), "ERR_AS0001");
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
    }

    private static String str(JsonObject o, String key) {
        return str(o.get(key));
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** An answer with code 0, a message and an errorCode. */
    private static final class ApiError extends RuntimeException {
        final String errorCode;

        ApiError(String message, String errorCode) {
            super(message);
            this.errorCode = errorCode;
        }
    }
}
