// Stand-in for the app's backend server (which can't be had here): HTTP plumbing, routing, request
// parsing, object storage, served files, the WeChat sign-in stand-in and the hooks a test uses.
package com.ralnolix.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {
    /** The seeded reviewer account (authority "renzhengyisheng"); its password is "123456". */
    public static final String REVIEWER_MOBILE = "13900000000";
    static final String RELOGIN = "登录已失效，请重新登录";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class Route {
        String method;
        Pattern pattern;
        boolean auth;
        Handler handler;
    }

    /** A non-JSON answer: status, content type and bytes. */
    static class Raw {
        int status;
        String type;
        byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: path arguments, query/form fields, JSON body and the signed-in account. */
    static class Req {
        List<String> args = new ArrayList<>();
        Map<String, String> fields = new HashMap<>();
        JsonElement json;
        byte[] body;
        String token;
        Accounts.Account me;

        String p(String name) {
            if (fields.containsKey(name)) return fields.get(name);
            if (json != null && json.isJsonObject()) {
                JsonElement e = ((JsonObject) json).get(name);
                if (e != null && e.isJsonPrimitive()) return e.getAsString();
            }
            return null;
        }

        int i(String name, int def) {
            try {
                return (int) Double.parseDouble(p(name));
            } catch (Exception e) {
                return def;
            }
        }

        String arg(int n) {
            return args.get(n);
        }

        int argInt(int n) {
            try {
                return Integer.parseInt(args.get(n));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Route> routes = new ArrayList<>();
    /** Object storage of the bucket "deepdoc": key -> bytes. */
    private final Map<String, byte[]> objects = new HashMap<>();
    /** WeChat sign-in: auth code -> {openid, nickname, headimgurl}, each code usable once. */
    private final Map<String, String[]> wxCodes = new HashMap<>();
    private byte[] pdf;
    /** Path -> the status its next request gets instead of its answer (see failNext). */
    private final Map<String, Integer> failures = new HashMap<>();
    final Accounts accounts;
    final Clinic clinic;

    StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        accounts = new Accounts(this);
        clinic = new Clinic(this);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    /** "http://127.0.0.1:<port>/" */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server running at " + server.url());
    }

    // ---- test hooks ----

    /** The code last sent to this mobile and not used yet (null if none). */
    public synchronized String verifyCode(String mobile) {
        return accounts.codes.get(mobile);
    }

    /** Sets the version the update check offers (forceUpdate 0 none, 1 optional, other forced). */
    public synchronized void setVersion(String version, int forceUpdate, String title, String content) {
        clinic.setVersion(version, forceUpdate, title, content);
    }

    /** Marks the check-item catalogue as changed now (check/verify then answers a later time). */
    public synchronized void bumpCatalogue() {
        clinic.bumpCatalogue();
    }

    /** Sets how many news items the list offers (20 at start). */
    public synchronized void setNewsCount(int count) {
        clinic.newsCount = count;
    }

    /** The operator answers feedback number feedbackId (numbered from 1); false if there is none. */
    public synchronized boolean replyFeedback(int feedbackId, String reply) {
        return accounts.replyFeedback(feedbackId, reply);
    }

    /** The fields feedback number feedbackId was sent with, as the operator sees them; null if there is none. */
    public synchronized Map<String, String> feedbackSent(int feedbackId) {
        for (Accounts.Feedback f : accounts.feedbacks) if (f.id == feedbackId) return new HashMap<>(f.sent);
        return null;
    }

    /** The next request to this path (no leading slash) fails: status 200 answers with code 0, another status is an HTTP error. */
    public synchronized void failNext(String path, int status) {
        failures.put(path, status);
    }

    // ---- routing ----

    void on(String method, String template, boolean auth, Handler handler) {
        StringBuilder regex = new StringBuilder();
        for (String seg : template.split("/")) {
            if (regex.length() > 0) regex.append('/');
            regex.append(seg.startsWith("{") ? "([^/]+)" : Pattern.quote(seg));
        }
        Route route = new Route();
        route.method = method;
        route.pattern = Pattern.compile(regex.toString());
        route.auth = auth;
        route.handler = handler;
        routes.add(route);
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().substring(1);
        Object out;
        try {
            Req r = new Req();
            r.body = readAll(ex.getRequestBody());
            parseFields(ex.getRequestURI().getRawQuery(), r.fields);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseFields(new String(r.body, StandardCharsets.UTF_8), r.fields);
            } else if (type != null && type.contains("json") && r.body.length > 0) {
                r.json = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
            }
            r.token = ex.getRequestHeaders().getFirst("token");
            synchronized (this) {
                out = dispatch(method, path, r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = reply(0, "服务器错误：" + e, null);
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        String query = ex.getRequestURI().getRawQuery();
        System.out.println("[stub] " + method + " /" + path + (query == null ? "" : "?" + query) + " -> " + raw.status
                + (out instanceof Map && ((Map<?, ?>) out).containsKey("code") ? " code " + ((Map<?, ?>) out).get("code") : ""));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
        }
    }

    private Object dispatch(String method, String path, Req r) throws Exception {
        Integer failure = failures.remove(path);
        if (failure != null) return failure == 200 ? fail("服务器繁忙") : new Raw(failure, "text/plain", new byte[0]);
        if (path.startsWith("deepdoc/")) return storage(method, path.substring(8), r.body);
        if (path.startsWith("files/")) return file(path.substring(6));
        // Hands out a one-time code for whatever openid, nickname and headimgurl the request
        // names, and wx/userinfo turns that code straight into those fields; WeChat grants a code
        // only after the user signs in, and the code must first be exchanged for an access token
        // before user info can be read.
        if (path.equals("wx/authorize")) {
            String code = randomHex(16);
            wxCodes.put(code, new String[]{r.p("openid"), r.p("nickname"), r.p("headimgurl")});
            return map("code", code);
        }
        if (path.equals("wx/userinfo")) {
            String[] info = wxCodes.remove(String.valueOf(r.p("code")));
            if (info == null) return map("errcode", 40029, "errmsg", "invalid code");
            return map("openid", info[0], "nickname", info[1], "headimgurl", info[2]);
        }
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!route.method.equals(method) || !m.matches()) continue;
            for (int g = 1; g <= m.groupCount(); g++) r.args.add(m.group(g));
            r.me = accounts.session(r.token);
            if (route.auth && r.me == null) return reply(-1, RELOGIN, null);
            return route.handler.handle(r);
        }
        return new Raw(404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
    }

    // ---- object storage (path-style, as the OSS client sends it to an IP endpoint) ----

    private Raw storage(String method, String key, byte[] body) {
        // Any PUT stores its body under the key without checking a request signature, and a
        // missing key gets a 404 with a plain-text line; OSS rejects an unsigned write to a
        // private bucket and answers errors with an XML body.
        if (method.equals("PUT")) {
            objects.put(key, body);
            return new Raw(200, "text/plain", new byte[0]);
        }
        byte[] data = objects.get(key);
        if (data == null) return new Raw(404, "text/plain", ("no object " + key).getBytes(StandardCharsets.UTF_8));
        return new Raw(200, contentType(key), data);
    }

    private Raw file(String name) throws IOException {
        if (name.equals("guide.pdf")) {
            if (pdf == null) pdf = guidePdf();
            return new Raw(200, "application/pdf", pdf);
        }
        if (name.equals("deepdoc.apk")) return new Raw(200, contentType(name), apk());
        if (name.startsWith("image/") && name.endsWith(".png")) return new Raw(200, "image/png", png(name));
        if (name.startsWith("news/") && name.endsWith(".html")) {
            String page = clinic.newsPage(name.substring(5, name.length() - 5));
            if (page != null) return new Raw(200, contentType(name), page.getBytes(StandardCharsets.UTF_8));
        }
        return new Raw(404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "pdf": return "application/pdf";
            case "apk": return "application/vnd.android.package-archive";
            case "html": return "text/html;charset=UTF-8";
            default: return "application/octet-stream";
        }
    }

    /** A 720x320 picture in a colour taken from its name, with a light circle and bar on it. */
    private static byte[] png(String name) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(720, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.55f, 0.85f));
        g.fillRect(0, 0, 720, 320);
        g.setColor(new Color(255, 255, 255, 170));
        g.fillOval(60, 60, 200, 200);
        g.fillRect(320, 130, 320, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The update package: a zip archive with a placeholder entry (enough to show progress). */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/update.bin"));
            byte[] block = new byte[256 * 1024];
            new java.util.Random(7).nextBytes(block);
            zip.write(block);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** A two-page PDF written by hand: catalog, page tree, two pages with one text line each. */
    private static byte[] guidePdf() {
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 5 0 R] /Count 2 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 7 0 R >> >> /Contents 4 0 R >>",
                null,
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 7 0 R >> >> /Contents 6 0 R >>",
                null,
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        for (int p = 1; p <= 2; p++) {
            String text = "BT /F1 24 Tf 72 760 Td (Diagnosis guide - page " + p + " of 2) Tj ET";
            objs[p * 2 + 1] = "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream";
        }
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int n = 0; n < objs.length; n++) {
            offsets.add(sb.length());
            sb.append(n + 1).append(" 0 obj\n").append(objs[n]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---- helpers ----

    static Map<String, Object> reply(int code, String message, Object data) {
        return map("code", code, "message", message, "data", data);
    }

    static Map<String, Object> ok(String message, Object data) {
        return reply(1, message, data);
    }

    static Map<String, Object> ok(Object data) {
        return reply(1, "操作成功", data);
    }

    static Map<String, Object> fail(String message) {
        return reply(0, message, null);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    /** Page pageIndex (from 1) of rows: {list, hasNextPage}. */
    static Map<String, Object> page(List<?> rows, int pageIndex, int pageSize) {
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        int to = Math.min(rows.size(), from + pageSize);
        return map("list", from >= to ? new ArrayList<>() : new ArrayList<>(rows.subList(from, to)), "hasNextPage", to < rows.size());
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void parseFields(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
