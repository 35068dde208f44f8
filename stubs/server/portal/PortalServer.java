// Stand-in for the portal's web services, which can't be had here: login, access token, languages,
// labels, app version and document download, answered from data.json beside this file. It listens
// on this machine at the address of the system property nsf.base.url. The portal's web pages are
// not served.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PortalServer {

    private static HttpServer server;

    private final JSONObject data;
    /** authToken -> user name, for every login this server answered; kept across a stop and start. */
    private static final Map<String, String> authTokens = new ConcurrentHashMap<>();

    private PortalServer(JSONObject data) {
        this.data = data;
    }

    /** Starts the server once; later calls find it running. */
    public static synchronized void start() throws IOException, JSONException {
        if (server != null)
            return;
        URI base = URI.create(System.getProperty("nsf.base.url", "http://127.0.0.1:18090/"));
        PortalServer portal = new PortalServer(new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/server/portal/data.json")), StandardCharsets.UTF_8)));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(base.getHost()), base.getPort()), 0);
        String path = base.getPath();
        server.createContext(path + "api/login", portal.handler("login"));
        server.createContext(path + "api/accessToken", portal.handler("accessToken"));
        server.createContext(path + "api/languages", portal.handler("languages"));
        server.createContext(path + "api/labels", portal.handler("labels"));
        server.createContext(path + "api/appVersion", portal.handler("appVersion"));
        server.createContext(path + "api/download", portal.handler("download"));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    private HttpHandler handler(final String service) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONObject request = new JSONObject(readBody(exchange.getRequestBody()));
                    switch (service) {
                        case "login": login(exchange, request); break;
                        case "accessToken": accessToken(exchange, request); break;
                        case "languages":
                            send(exchange, 200, new JSONObject().put("success", "true")
                                    .put("data", data.getJSONArray("languages")), StandardCharsets.ISO_8859_1);
                            break;
                        case "labels": labels(exchange, request); break;
                        case "appVersion": appVersion(exchange, request); break;
                        default: download(exchange, request);
                    }
                } catch (JSONException e) {
                    send(exchange, 400, "{\"success\":\"false\",\"message\":\"bad request\"}", StandardCharsets.UTF_8);
                }
            }
        };
    }

    private void login(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        JSONObject user = findUser(request.optString("user"));
        if (user == null || !user.getString("password").equals(request.optString("password"))) {
            send(exchange, 200, new JSONObject().put("success", "false"), StandardCharsets.UTF_8);
            return;
        }
        JSONObject who = new JSONObject().put("USERNAME", user.getString("USERNAME"));
        exchange.getResponseHeaders().add("Set-Cookie", "NSFSESSION=" + newToken() + "; Path=/");
        if (user.optBoolean("PASSWORD_EXPIRED")) {
            send(exchange, 200, new JSONObject().put("success", "true").put("PASSWORD_EXPIRED", true)
                    .put("user", who), StandardCharsets.UTF_8);
            return;
        }
        String authToken = newToken();
        authTokens.put(authToken, user.getString("USERNAME"));
        send(exchange, 200, new JSONObject().put("success", "true")
                .put("authToken", authToken)
                .put("refreshToken", newToken())
                .put("user", who.put("SEQ", user.getString("SEQ")))
                .put("ownership", user.getJSONArray("ownership")), StandardCharsets.UTF_8);
    }

    private void accessToken(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        String userName = token == null ? null : authTokens.get(token);
        JSONObject user = userName == null ? null : findUser(userName);
        if (user == null || !ownsAccount(user, request.opt("cuoSeq")) || !ownsAccount(user, request.opt("newCuoSeq"))) {
            send(exchange, 401, new JSONObject().put("success", "false")
                    .put("message", "not authorised for this account"), StandardCharsets.UTF_8);
            return;
        }
        send(exchange, 200, new JSONObject().put("success", "true")
                .put("accessToken", newToken()).put("refreshToken", newToken()), StandardCharsets.UTF_8);
    }

    private void labels(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        JSONObject labels = data.getJSONObject("labels").optJSONObject(request.optString("locale"));
        JSONObject answer = new JSONObject().put("success", labels == null ? "false" : "true");
        if (labels != null) {
            JSONArray list = new JSONArray();
            for (Iterator<String> keys = labels.keys(); keys.hasNext(); ) {
                String key = keys.next();
                list.put(new JSONObject().put("KEY", key).put("VALUE", labels.getString(key)));
            }
            answer.put("labels", list);
        }
        send(exchange, 200, answer, StandardCharsets.UTF_8);
    }

    /** The platform's current build, and the update rule for the build that asks. */
    private void appVersion(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        JSONObject build = data.getJSONObject("builds").optJSONObject(request.optString("platform"));
        if (build == null) {
            send(exchange, 200, new JSONObject().put("success", false), StandardCharsets.UTF_8);
            return;
        }
        String version = request.optString("buildVersion");
        JSONObject rule = version.equals(build.getString("buildNo")) ? new JSONObject().put("updateType", 0)
                : build.getJSONObject("rules").optJSONObject(version);
        if (rule == null)
            rule = build.getJSONObject("default");
        send(exchange, 200, new JSONObject().put("success", true)
                .put("buildNo", build.getString("buildNo"))
                .put("updateType", rule.getInt("updateType"))
                .put("maxSkipCount", rule.optInt("maxSkipCount"))
                .put("reminderInterval", rule.optInt("reminderInterval"))
                .put("message", rule.optString("message", build.getString("message"))), StandardCharsets.UTF_8);
    }

    /** Answers the document named in the request, as an attachment with its file name. */
    private void download(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        String name = request.optString("document");
        String document = data.getJSONObject("documents").optString(name, null);
        if (document == null) {
            send(exchange, 404, new JSONObject().put("success", "false"), StandardCharsets.UTF_8);
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + name + "\"");
        send(exchange, 200, document, StandardCharsets.UTF_8);
    }

    private JSONObject findUser(String userName) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("USERNAME").equalsIgnoreCase(userName))
                return users.getJSONObject(i);
        }
        return null;
    }

    private static boolean ownsAccount(JSONObject user, Object cuoSeq) throws JSONException {
        JSONArray ownership = user.getJSONArray("ownership");
        for (int i = 0; cuoSeq != null && i < ownership.length(); i++) {
            if (ownership.getJSONObject(i).getString("CUO_SEQ").equals(String.valueOf(cuoSeq)))
                return true;
        }
        return false;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            body.write(buffer, 0, n);
        String text = body.toString("UTF-8").trim();
        return text.isEmpty() ? "{}" : text;
    }

    private static void send(HttpExchange exchange, int status, Object body, Charset charset) throws IOException {
        byte[] bytes = body.toString().getBytes(charset);
        if (!exchange.getResponseHeaders().containsKey("Content-Type"))
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=" + charset.name());
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
