package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the company server: HTTP (the /voip/<func>.json calls and pages) and the socket line
 * protocol, in one process. Its data starts from stubs/server/data.json and lives in memory.
 */
public class StubServer {

    /** One server call: the request's parameters and the logged-in user (null without a session). */
    public interface Call {
        JsonObject answer(Map<String, String> params, JsonObject user, HttpExchange ex);
    }

    final JsonObject data;
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** Calls under /voip/<name>.json; the ones in `open` need no session. */
    private final Map<String, Call> functions = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    private HttpServer http;
    private ServerSocket socketServer;

    public StubServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        function("userLogin", true, this::userLogin);
        function("getCodeValues", false, (p, u, ex) -> rows(data.getAsJsonArray("codeValues")));
        function("getLongWaterLine", false, (p, u, ex) -> ok());
    }

    void function(String name, boolean noSession, Call call) {
        functions.put(name, call);
        if (noSession) {
            open.put(name, true);
        }
    }

    /** Starts HTTP and the socket on the given ports (0 picks free ones). */
    public StubServer start(int httpPort, int socketPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        socketServer = new ServerSocket(socketPort);
        Thread t = new Thread(this::acceptSockets, "stub-socket");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getSocketPort() {
        return socketServer.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            socketServer.close();
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            JsonObject user = sessions.get(params.getOrDefault("sessionId", ""));
            Call call = null;
            String name = null;
            if (path.startsWith("/voip/") && path.endsWith(".json")) {
                name = path.substring(6, path.length() - 5);
                call = functions.get(name);
            }
            if (call == null) {
                send(ex, 404, "text/plain", "not found: " + path);
                return;
            }
            JsonObject reply = user == null && !open.containsKey(name)
                    ? error(10002, "用户未登录或会话已过期") : call.answer(params, user, ex);
            send(ex, 200, "application/json;charset=utf-8", reply.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                }
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        return o;
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject rows(JsonArray rows) {
        JsonObject o = ok();
        o.add("rows", rows);
        return o;
    }

    // ---------------------------------------------------------------- calls

    private JsonObject userLogin(Map<String, String> p, JsonObject none, HttpExchange ex) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (!user.get("userName").getAsString().equals(p.get("userName"))) {
                continue;
            }
            if (!user.get("userPass").getAsString().equals(p.get("userPass"))) {
                return error(1, "密码错误");
            }
            String session = UUID.randomUUID().toString().replace("-", "");
            sessions.put(session, user);
            JsonObject reply = ok();
            for (Map.Entry<String, JsonElement> field : user.entrySet()) {
                if (!"userPass".equals(field.getKey())) {
                    reply.add(field.getKey(), field.getValue());
                }
            }
            JsonObject company = data.getAsJsonObject("company");
            reply.addProperty("sessionId", session);
            reply.add("compName", company.get("compName"));
            reply.addProperty("socketPort", getSocketPort());
            return reply;
        }
        return error(2, "用户不存在");
    }

    // ---------------------------------------------------------------- socket

    private final java.util.List<Socket> clients = new java.util.ArrayList<>();

    private void acceptSockets() {
        while (!socketServer.isClosed()) {
            try {
                Socket s = socketServer.accept();
                synchronized (clients) {
                    clients.add(s);
                }
                Thread t = new Thread(() -> serveSocket(s), "stub-socket-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One JSON object a line: Login is answered with login, Heartbeat with heart. */
    private void serveSocket(Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String cmd = JsonParser.parseString(line).getAsJsonObject().get("cmd").getAsString();
                String answer = "Login".equals(cmd) ? "login" : "Heartbeat".equals(cmd) ? "heart" : null;
                if (answer != null) {
                    out.print("{\"cmd\":\"" + answer + "\",\"content\":\"\"}\r\n");
                    out.flush();
                }
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            synchronized (clients) {
                clients.remove(s);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        StubServer s = new StubServer(new File("stubs/server/data.json")).start(httpPort, socketPort);
        System.out.println("stand-in server: http 127.0.0.1:" + s.getHttpPort() + ", socket " + s.getSocketPort());
    }
}
