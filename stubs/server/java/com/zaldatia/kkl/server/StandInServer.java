// Stand-in for the app's web service: the HTTP server on 127.0.0.1, multipart parsing, auth and file downloads.
package com.zaldatia.kkl.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small working replacement of the app's web service. Every call is a POST with a JSON body or a
 * multipart form ("json" part plus "file" parts) and is answered with {code, msg, data}; stored
 * files and the update package are served by GET under /files/.
 */
public class StandInServer {

    /** One part of a multipart form. */
    static class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer http;
    private final ExecutorService executor;
    private final State state;
    private final Handlers handlers;
    private final List<String> calls = new ArrayList<>();
    private final Map<String, JsonObject> lastBodies = new HashMap<>();

    private StandInServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
        this.state = new State("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        this.handlers = new Handlers(state);
    }

    /** Starts the service on 127.0.0.1 at port (0 = any free port). */
    public static StandInServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stand-in-service");
                    t.setDaemon(true);
                    return t;
                }
            });
            final StandInServer server = new StandInServer(http, executor);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.handle(exchange);
                }
            });
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return state.baseUrl;
    }

    /** Reloads the state from the seed and forgets tokens, codes, uploads and recorded calls. */
    public synchronized void reset() {
        synchronized (state) {
            state.load();
            calls.clear();
            lastBodies.clear();
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.lastSms.get(phone);
        }
    }

    /** The paths received so far, in order, without the leading slash (e.g. "api/order/callUser"). */
    public List<String> calls() {
        synchronized (state) {
            return new ArrayList<>(calls);
        }
    }

    /** The last JSON body (or multipart "json" part) received at path, or null. */
    public JsonObject lastBody(String path) {
        synchronized (state) {
            JsonObject o = lastBodies.get(path);
            return o == null ? null : o.deepCopy();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in service at " + server.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("files/")) {
                State.Stored f;
                synchronized (state) {
                    calls.add(path);
                    f = state.files.get(path.substring(6));
                }
                if (f == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, f.type, f.data);
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                sendJson(ex, 405, Handlers.reply(405, "只支持POST请求", null));
                return;
            }
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject json = null;
            List<Part> files = new ArrayList<>();
            boolean badJson = false;
            try {
                if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
                    for (Part p : parseMultipart(body, boundary(contentType))) {
                        if (p.filename == null && "json".equals(p.name)) {
                            json = parseJson(new String(p.data, StandardCharsets.UTF_8));
                        } else if (p.filename != null) {
                            files.add(p);
                        }
                    }
                } else if (body.length > 0) {
                    json = parseJson(new String(body, StandardCharsets.UTF_8));
                }
            } catch (RuntimeException e) {
                badJson = true;
            }
            JsonObject reply;
            synchronized (state) {
                calls.add(path);
                if (json != null) {
                    lastBodies.put(path, json.deepCopy());
                }
                reply = badJson ? Handlers.reply(10001, "请求格式错误", null)
                        : handlers.handle(path, json == null ? new JsonObject() : json, files,
                        ex.getRequestHeaders().getFirst("Authorization"));
            }
            if (reply == null) {
                sendJson(ex, 404, Handlers.reply(404, "接口不存在", null));
            } else {
                sendJson(ex, 200, reply);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, Handlers.reply(500, "服务器错误", null));
        }
    }

    private static JsonObject parseJson(String text) {
        JsonElement e = JsonParser.parseString(text);
        if (!e.isJsonObject()) {
            throw new IllegalArgumentException("not a JSON object");
        }
        return e.getAsJsonObject();
    }

    private static String boundary(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                return p.substring(9).replace("\"", "");
            }
        }
        throw new IllegalArgumentException("no boundary");
    }

    static List<Part> parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            Part p = new Part();
            for (String h : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = h.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher m = NAME.matcher(h);
                    p.name = m.find() ? m.group(1) : null;
                    m = FILENAME.matcher(h);
                    p.filename = m.find() ? m.group(1) : null;
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = h.substring(13).trim();
                }
            }
            p.data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int k = from; k <= data.length - pattern.length; k++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[k + j] != pattern[j]) {
                    continue outer;
                }
            }
            return k;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject reply) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
