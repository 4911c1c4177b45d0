// Stand-in for the app's web server: serves the online-status, version, zipped-document, device-registration,
// GPS-status and GPS-upload endpoints plus static files, all computed from a content folder and the requests.
// Built on com.sun.net.httpserver; a tiny loopback relay in front of it percent-encodes characters that
// HttpServer would reject in the request target (e.g. a raw '\' sent by java.net.URL for "path=tenants\themes").
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandInServer {
    public static final String GPS_SAVED = "GPS Coordinates Saved Successfully !";
    private static final Map<String, String> TYPES = Map.ofEntries(
            Map.entry("html", "text/html; charset=utf-8"), Map.entry("htm", "text/html; charset=utf-8"),
            Map.entry("js", "application/javascript; charset=utf-8"), Map.entry("css", "text/css; charset=utf-8"),
            Map.entry("json", "application/json; charset=utf-8"), Map.entry("txt", "text/plain; charset=utf-8"),
            Map.entry("png", "image/png"), Map.entry("jpg", "image/jpeg"), Map.entry("jpeg", "image/jpeg"),
            Map.entry("gif", "image/gif"), Map.entry("svg", "image/svg+xml"), Map.entry("ico", "image/x-icon"),
            Map.entry("zip", "application/zip"), Map.entry("woff", "font/woff"), Map.entry("woff2", "font/woff2"));

    /** Saved devices (one per DeviceUniqueId, request bodies as sent), in first-registration order. */
    public final List<JsonObject> devices = new CopyOnWriteArrayList<>();
    /** Authorization header sent with each device registration, keyed by DeviceUniqueId. */
    public final Map<String, String> deviceAuthorizations = new ConcurrentHashMap<>();
    /** Every GPS record accepted by savegpscoordinates, parsed, in arrival order. */
    public final List<JsonObject> gpsRows = new CopyOnWriteArrayList<>();
    /** Each handled request as "METHOD path?query" (path and query percent-decoded), in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final Path root;
    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });

    private StandInServer(int port, Path contentDir) throws IOException {
        root = contentDir.toAbsolutePath().normalize();
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        front = new ServerSocket(port, 50, lo);
        http.start();
        pool.execute(this::acceptLoop);
    }

    public static StandInServer start(int port, Path contentDir) {
        try { return new StandInServer(port, contentDir); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return front.getLocalPort(); }
    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        try { front.close(); } catch (IOException ignored) { }
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8090);
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/standin-content");
        StandInServer s = start(port, dir);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.url());
        new CountDownLatch(1).await();
    }

    // ---- relay: one request per connection, request target made URI-legal, "Connection: close" added ----
    private void acceptLoop() {
        while (!front.isClosed()) {
            try { Socket c = front.accept(); pool.execute(() -> relay(c)); }
            catch (IOException | RejectedExecutionException e) { if (front.isClosed()) return; }
        }
    }

    private void relay(Socket c) {
        try (c; Socket b = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) != -1 && ch != '\n' && line.size() < 65536) line.write(ch);
            if (line.size() == 0) return;
            String first = line.toString(StandardCharsets.ISO_8859_1).replaceAll("\r$", "");
            OutputStream out = b.getOutputStream();
            out.write((fixRequestLine(first) + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            pool.execute(() -> {
                try { in.transferTo(out); b.shutdownOutput(); } catch (IOException ignored) { }
            });
            b.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException | RejectedExecutionException ignored) { }
    }

    static String fixRequestLine(String line) {
        int a = line.indexOf(' '), z = line.lastIndexOf(' ');
        if (a < 0 || z <= a) return line;
        String t = line.substring(a + 1, z);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            boolean badPct = c == '%' && !(i + 2 < t.length() && isHex(t.charAt(i + 1)) && isHex(t.charAt(i + 2)));
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0 || badPct) sb.append(String.format("%%%02X", (int) c));
            else sb.append(c);
        }
        return line.substring(0, a + 1) + sb + line.substring(z);
    }

    private static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

    // ---- HTTP handling ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String method = ex.getRequestMethod(), path = uri.getPath() == null ? "/" : uri.getPath();
            requests.add(method + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getQuery()));
            byte[] body = ex.getRequestBody().readAllBytes();
            String p = path.toLowerCase(Locale.ROOT);
            try {
                if (method.equals("GET")) {
                    switch (p) {
                        case "/account/getonlinestatus": send(ex, 200, "text/plain; charset=utf-8", "true"); return;
                        case "/apis/v4/app/getversion": getVersion(ex); return;
                        case "/apis/v4/documents/getzip": getZip(ex, uri.getRawQuery()); return;
                        case "/apis/v4/unibase/platform/gps/getusergpsstatus": gpsStatus(ex); return;
                        default: staticFile(ex, path); return;
                    }
                } else if (method.equals("POST")) {
                    String text = new String(body, StandardCharsets.UTF_8);
                    if (p.equals("/apis/v4/unibase/common/platform/saveuserdevices")) { saveDevice(ex, text); return; }
                    if (p.equals("/apis/v4/unibase/platform/gps/savegpscoordinates")) { saveGps(ex, text); return; }
                }
                send(ex, 404, "text/plain; charset=utf-8", "Not found");
            } catch (RuntimeException e) {
                sendJson(ex, 500, message("Server error: " + e));
            }
        } finally {
            ex.close();
        }
    }

    private void getVersion(HttpExchange ex) throws IOException {
        Path f = root.resolve("version.txt");
        if (!Files.isRegularFile(f)) { send(ex, 404, "text/plain; charset=utf-8", "Not found"); return; }
        send(ex, 200, "text/plain; charset=utf-8", Files.readString(f).trim());
    }

    private void getZip(HttpExchange ex, String rawQuery) throws IOException {
        String p = null;
        for (String kv : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (kv.startsWith("path=")) p = URLDecoder.decode(kv.substring(5), StandardCharsets.UTF_8);
        }
        if (p == null) { sendJson(ex, 400, message("Missing query parameter 'path'")); return; }
        Path dir = inside(p.replace('\\', '/'));
        if (dir == null || !Files.isDirectory(dir)) { sendJson(ex, 404, message("No such folder: " + p)); return; }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> files;
        try (Stream<Path> s = Files.walk(dir)) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path f : files) {
                zip.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace(File.separatorChar, '/')));
                Files.copy(f, zip);
                zip.closeEntry();
            }
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    private void gpsStatus(HttpExchange ex) throws IOException {
        Path f = root.resolve("gpsstatus.json");
        if (!Files.isRegularFile(f)) { sendJson(ex, 404, message("gpsstatus.json not found")); return; }
        JsonObject o = new JsonObject();
        o.addProperty("result", Files.readString(f).trim());
        sendJson(ex, 200, o);
    }

    private void saveDevice(HttpExchange ex, String text) throws IOException {
        JsonObject dev = parseObject(text);
        String id = dev == null ? null : string(dev.get("DeviceUniqueId"));
        if (id == null || id.isEmpty()) { sendJson(ex, 400, message("Body must be a JSON object with DeviceUniqueId")); return; }
        synchronized (devices) {
            int i = 0;
            while (i < devices.size() && !id.equals(string(devices.get(i).get("DeviceUniqueId")))) i++;
            if (i < devices.size()) devices.set(i, dev); else devices.add(dev);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) deviceAuthorizations.put(id, auth); else deviceAuthorizations.remove(id);
        JsonObject r = new JsonObject();
        r.addProperty("result", true);
        r.addProperty("message", "Device saved");
        r.add("DeviceUniqueId", dev.get("DeviceUniqueId"));
        sendJson(ex, 200, r);
    }

    private void saveGps(HttpExchange ex, String text) throws IOException {
        JsonObject body = parseObject(text);
        JsonElement coords = body == null ? null : body.get("Coordinates");
        if (coords == null || !coords.isJsonArray()) { sendJson(ex, 400, message("Body must be a JSON object with a Coordinates array")); return; }
        List<JsonObject> rows = new ArrayList<>();
        JsonArray arr = coords.getAsJsonArray();
        for (int i = 0; i < arr.size(); i++) {
            JsonElement e = arr.get(i);
            JsonObject row = e.isJsonObject() ? e.getAsJsonObject() : parseObject(string(e));
            if (row == null || isNull(row.get("userId")) || isNull(row.get("trackingTime"))) {
                sendJson(ex, 400, message("Coordinates[" + i + "] is not a JSON object with userId and trackingTime")); return;
            }
            rows.add(row);
        }
        gpsRows.addAll(rows);
        JsonObject r = message(GPS_SAVED);
        r.addProperty("count", rows.size());
        sendJson(ex, 200, r);
    }

    private void staticFile(HttpExchange ex, String path) throws IOException {
        String rel = path.replace('\\', '/').replaceFirst("^/+", "");
        if (rel.isEmpty() || rel.endsWith("/")) rel += "index.html";
        Path f = inside(rel);
        if (f == null || !Files.isRegularFile(f)) { send(ex, 404, "text/plain; charset=utf-8", "Not found"); return; }
        String name = f.getFileName().toString(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        send(ex, 200, TYPES.getOrDefault(ext, "application/octet-stream"), Files.readAllBytes(f));
    }

    // ---- helpers ----
    /** Resolves a '/'-separated relative path inside the content folder, or null if it would escape it. */
    private Path inside(String rel) {
        try {
            Path p = root.resolve(rel).normalize();
            return p.startsWith(root) ? p : null;
        } catch (InvalidPathException e) { return null; }
    }

    private static JsonObject parseObject(String text) {
        if (text == null) return null;
        try { JsonElement e = JsonParser.parseString(text); return e.isJsonObject() ? e.getAsJsonObject() : null; }
        catch (RuntimeException e) { return null; }
    }

    private static String string(JsonElement e) {
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static boolean isNull(JsonElement e) { return e == null || e.isJsonNull(); }

    private static JsonObject message(String m) { JsonObject o = new JsonObject(); o.addProperty("message", m); return o; }

    private static void sendJson(HttpExchange ex, int code, JsonObject o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", o.toString());
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }
}
