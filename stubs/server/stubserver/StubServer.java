package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for every server the app names (core API, name search, stats report, static XML/images,
 * upload, tips pages, the two other API hosts), on 127.0.0.1. The app reaches it through the JVM
 * proxy setting (http.proxyHost/http.proxyPort), so requests arrive as "GET http://host:port/path?..".
 * Static hosts are served from stubs/server/data/<host>/, everything else is an action of {@link Api}
 * named by the path. A plain socket server: the app's URLs carry raw '|' and '*', which
 * com.sun.net.httpserver refuses with 400 before any handler runs.
 */
public final class StubServer {

    private static ServerSocket socket;
    private static Api api;
    private static File data;

    private StubServer() {
    }

    /** Starts the server on a free port (once per JVM) and returns its port. */
    public static int start() {
        return start(0);
    }

    /** Starts the server on the given port (0 = free port); a second call returns the first port. */
    public static synchronized int start(int port) {
        if (socket != null) return socket.getLocalPort();
        try {
            data = new File("stubs/server/data");
            api = new Api(new Catalog(data));
            socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("stub server data in " + data.getAbsolutePath(), e);
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            while (true) {
                try {
                    Socket s = socket.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        System.out.println("[stub-server] listening on 127.0.0.1:" + socket.getLocalPort());
        return socket.getLocalPort();
    }

    /** The payment service, for tests: an online order is paid (A1 for pickup, else A2). */
    public static boolean paid(String orderId) {
        return api.paid(orderId);
    }

    /** The shop side, for tests: the courier of that phone is assigned to a delivery (A2). */
    public static boolean dispatch(String orderId, String courierPhone) {
        return api.dispatch(orderId, courierPhone);
    }

    /** The courier, for tests: the assigned courier takes the goods out for delivery (A3). */
    public static boolean pickUp(String orderId) {
        return api.pickUp(orderId);
    }

    /** The last SMS code sent to phone (what its log line shows), or null: the phone's stand-in for tests. */
    public static String smsCode(String phone) {
        return api.smsCode(phone);
    }

    /** The feedback texts kept so far, oldest first. */
    public static java.util.List<String> feedback() {
        return api.feedback();
    }

    /** Lines of config.dat as published now: key -> value replacing the file's line (as an operator edits it). */
    private static final Map<String, String> published = new java.util.concurrent.ConcurrentHashMap<>();

    /** Publishes key=value in config.dat (e.g. a new minVersion_android); a null value restores the file's line. */
    public static void publishConfig(String key, String value) {
        if (value == null) published.remove(key);
        else published.put(key, value);
    }

    /** For manual runs: java stubserver.StubServer [port] from the project root, then curl -x 127.0.0.1:port. */
    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8181);
        Thread.currentThread().join();
    }

    private static void serve(Socket s) {
        try (Socket c = s) {
            c.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String head = readHead(in);
            if (head == null) return;
            String[] lines = head.split("\r\n");
            String line = lines[0];
            int sp = line.indexOf(' '), end = line.lastIndexOf(" HTTP/");
            String method = line.substring(0, sp), target = line.substring(sp + 1, end > sp ? end : line.length());
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
            }
            // The body is read only by Content-Length. A chunked body (Transfer-Encoding: chunked)
            // is not read and comes through as empty, unlike an HTTP/1.1 server, which must accept
            // chunked request bodies.
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            new DataInputStream(in).readFully(body);
            String host = headers.getOrDefault("host", ""), path = target, query = "";
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', 7);
                host = target.substring(7, slash < 0 ? target.length() : slash);
                path = slash < 0 ? "/" : target.substring(slash);
            }
            host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            int qm = path.indexOf('?');
            if (qm >= 0) {
                query = path.substring(qm + 1);
                path = path.substring(0, qm);
            }
            route(c.getOutputStream(), method, host, path, query, headers, body);
        } catch (Exception e) {
            System.out.println("[stub-server] " + e);
        }
    }

    private static void route(OutputStream out, String method, String host, String path, String query,
                              Map<String, String> headers, byte[] body) throws IOException {
        Map<String, String> q = params(query);
        if (method.equals("POST")) {
            Map<String, String> fields = new HashMap<>();
            byte[] file = multipart(headers.getOrDefault("content-type", ""), body, fields);
            reply(out, 200, "text/plain; charset=utf-8", api.upload(fields, file).getBytes(StandardCharsets.UTF_8));
        } else if (host.equals("apptips.vendor.example") && path.equals("/qa/notice/")) {
            reply(out, 200, "text/html; charset=utf-8", api.noticePage(query).getBytes(StandardCharsets.UTF_8));
        } else if (host.equals(Catalog.STATIC) && path.startsWith("/img/head/")) {
            byte[] img = api.headImage(path.substring("/img/head/".length()));
            reply(out, img == null ? 404 : 200, "image/png", img == null ? new byte[0] : img);
        } else if (host.equals(Catalog.STATIC) && path.equals("/xml/client/config.dat") && !published.isEmpty()) {
            StringBuilder text = new StringBuilder();
            for (String line : Files.readAllLines(new File(data, host + path).toPath(), StandardCharsets.UTF_8)) {
                String key = line.contains("=") ? line.substring(0, line.indexOf('=')).trim() : "";
                text.append(published.containsKey(key) ? key + "=" + published.get(key) : line).append('\n');
            }
            reply(out, 200, type(path), text.toString().getBytes(StandardCharsets.UTF_8));
        } else if (new File(data, host).isDirectory()) {
            File f = new File(new File(data, host), path);
            if (f.isDirectory()) f = new File(f, "index.html");
            boolean found = f.isFile() && !path.contains("..");
            reply(out, found ? 200 : 404, type(f.getName()), found ? Files.readAllBytes(f.toPath()) : new byte[0]);
        } else if (path.equals("/c")) {
            reply(out, 200, "text/plain; charset=utf-8", api.report(q).getBytes(StandardCharsets.UTF_8));
        } else {
            Map<String, Object> r = api.handle(path.substring(1), q);
            reply(out, r == null ? 404 : 200, "application/json; charset=utf-8",
                    (r == null ? "{\"code\":\"8\"}" : Json.write(r)).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Query parameters, percent-decoded once; a repeated key keeps its first value. */
    private static Map<String, String> params(String query) {
        Map<String, String> q = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.putIfAbsent(Json.dec(pair.substring(0, eq)), Json.dec(pair.substring(eq + 1)));
        }
        return q;
    }

    /** The text fields of a multipart/form-data body into fields; returns the file part's bytes, or null. */
    private static byte[] multipart(String contentType, byte[] body, Map<String, String> fields) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, split).contains("filename=")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static String type(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "text/plain; charset=utf-8";
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c, n = 0;
        while ((c = in.read()) >= 0) {
            head.write(c);
            n = (c == '\r' || c == '\n') ? n + 1 : 0;
            if (n == 4) return new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static void reply(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
