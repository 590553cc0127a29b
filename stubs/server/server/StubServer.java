/*
 * Stand-in for the company server, written for this project: HTTP (the /voip/<func>.json calls, the
 * other paths the app posts to, its web pages and the recordings), the SDK's socket line protocol, and
 * FTP for the recordings (Apache FtpServer), in one process. Its data starts from stubs/server/data.json
 * and lives in memory; every reply is computed from that data and the request.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    /** One server call: the request's parameters and the logged-in user (null without a session). */
    public interface Call {
        JsonObject answer(Map<String, String> params, JsonObject user, HttpExchange ex);
    }

    public final JsonObject data;
    /** Where FTP uploads land; /voip/record/<file> serves from here. */
    public final File ftpRoot;
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** Calls by name (/voip/<name>.json) or by path; the ones in `open` need no session. */
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    private HttpServer http;
    private ServerSocket socketServer;
    private FtpServer ftp;
    private int ftpPort;
    private final List<Socket> clients = new ArrayList<>();
    /** The text messages the server "sent" (registration codes), as its log shows them. */
    public final List<String> sms = java.util.Collections.synchronizedList(new ArrayList<>());

    public StubServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        ftpRoot = Files.createTempDirectory("stub-ftp").toFile();
        Files.write(new File(ftpRoot, "sample.wav").toPath(), silence(8000));
        call("userLogin", true, this::userLogin);
        Calls.register(this);
    }

    /** Registers a call under a function name ("userLogin") or a path ("/api/x.json"). */
    void call(String nameOrPath, boolean noSession, Call call) {
        calls.put(nameOrPath, call);
        if (noSession) {
            open.put(nameOrPath, true);
        }
    }

    /** Starts HTTP, the socket and FTP on the given ports (0 picks free ones). */
    public StubServer start(int httpPort, int socketPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        socketServer = new ServerSocket(socketPort);
        Thread t = new Thread(this::acceptSockets, "stub-socket");
        t.setDaemon(true);
        t.start();
        startFtp();
        return this;
    }

    private void startFtp() throws Exception {
        JsonObject company = data.getAsJsonObject("company");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(company.get("ftpUser").getAsString());
        user.setPassword(company.get("ftpPass").getAsString());
        user.setHomeDirectory(ftpRoot.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();
        ftpPort = ((org.apache.ftpserver.impl.DefaultFtpServer) ftp).getListener("default").getPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getSocketPort() {
        return socketServer.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        ftp.stop();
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
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(ex.getRequestBody(), type.substring(type.indexOf("boundary=") + 9), params,
                        Files.createTempDirectory("stub-upload").toFile());
            }
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/voip/record/")) {
                File f = new File(ftpRoot, path.substring("/voip/record/".length()));
                if (f.isFile() && f.getCanonicalPath().startsWith(ftpRoot.getCanonicalPath())) {
                    sendBytes(ex, 200, "audio/wav", Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain", "no recording " + path);
                }
                return;
            }
            if (path.endsWith(".html")) {
                send(ex, 200, "text/html;charset=utf-8", Pages.page(path, params, this));
                return;
            }
            String name = path.startsWith("/voip/") && path.endsWith(".json") ? path.substring(6, path.length() - 5) : path;
            Call call = calls.containsKey(name) ? calls.get(name) : calls.get(path);
            if (call == null) {
                send(ex, 404, "text/plain", "not found: " + path);
                return;
            }
            JsonObject user = sessions.get(params.getOrDefault("sessionId", ""));
            JsonObject reply = user == null && !open.containsKey(name) && !open.containsKey(path)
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
        sendBytes(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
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

    JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    /** The user of a login name, or null. */
    JsonObject user(String userName) {
        for (JsonElement e : list("users")) {
            if (e.getAsJsonObject().get("userName").getAsString().equals(userName)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- login

    private JsonObject userLogin(Map<String, String> p, JsonObject none, HttpExchange ex) {
        JsonObject user = user(p.get("userName"));
        if (user == null) {
            return error(2, "用户不存在");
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
        reply.addProperty("ftpHost", ex.getLocalAddress().getAddress().getHostAddress());
        reply.addProperty("ftpPort", ftpPort);
        reply.add("ftpUser", company.get("ftpUser"));
        reply.add("ftpPass", company.get("ftpPass"));
        reply.addProperty("socketPort", getSocketPort());
        return reply;
    }

    // ---------------------------------------------------------------- socket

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

    /** A WAV file of one second of silence (8 kHz, 8 bit, mono): the seeded call's recording. */
    static byte[] silence(int samples) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) 128);
        }
        return b.array();
    }

    /** Reads a whole stream. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        StubServer s = new StubServer(new File("stubs/server/data.json")).start(httpPort, socketPort);
        System.out.println("stand-in server: http 127.0.0.1:" + s.getHttpPort() + ", socket " + s.getSocketPort()
                + ", ftp " + s.ftpPort + " (" + s.ftpRoot + ")");
    }
}
