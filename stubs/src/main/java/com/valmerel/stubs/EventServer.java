// Stand-in for the apps' event back end (their API server, plain http on port 8000) and for the photo
// store (https://s3.ap-northeast-2.amazonaws.com, TLS on port 443), both on 127.0.0.1, reading a data folder:
//   event/<code>.json      GET /event/<code>
//   releases.json          the newest release of a bundle, answered to POST /device_info
//   files/<name>           GET /files/resource/<name>
//   s3/<bucket>/...        GET https://s3.ap-northeast-2.amazonaws.com/<bucket>/...
// The TLS key comes from the key store named by the property stubs.keystore (password "changeit").
// Run: java com.valmerel.stubs.EventServer [data folder]   (default stubs/data)
package com.valmerel.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EventServer {

    private static final Gson GSON = new Gson();

    private final File data;
    private final HttpServer api;
    private final HttpsServer store;
    /** Every device registered through POST /device_info, in order. */
    public final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<>());

    private EventServer(File data) throws Exception {
        this.data = data;
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        api.createContext("/event/", guard(this::event));
        api.createContext("/device_info", guard(this::deviceInfo));
        api.createContext("/files/resource/", guard(ex -> file(ex, new File(data, "files"), "/files/resource/")));
        store = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        store.setHttpsConfigurator(new HttpsConfigurator(tls()));
        // Objects come back as raw file bytes with no Content-Type header, and any method but GET,
        // HEAD included, gets a 404 with a JSON body; Amazon S3 answers HEAD for an object,
        // returns its stored Content-Type, and writes its errors as XML.
        store.createContext("/", guard(ex -> file(ex, new File(data, "s3"), "/")));
    }

    public static EventServer start(File data) throws Exception {
        EventServer server = new EventServer(data);
        server.api.start();
        server.store.start();
        return server;
    }

    public void stop() {
        api.stop(0);
        store.stop(0);
    }

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/data");
        start(data);
        System.out.println("event server on http://127.0.0.1:8000 and https://127.0.0.1:443, data " + data.getAbsolutePath());
    }

    private static SSLContext tls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "stubs/target/tls/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    private static HttpHandler guard(Handler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException | IOException e) {
                send(exchange, 500, error(500, "Internal Server Error", String.valueOf(e)));
            } finally {
                exchange.close();
            }
        };
    }

    private void event(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().substring("/event/".length());
        File file = inside(new File(data, "event"), code + ".json");
        if (!"GET".equals(exchange.getRequestMethod()) || file == null || !file.isFile()) {
            send(exchange, 404, error(404, "Not Found", "no event " + code));
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private void deviceInfo(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, error(404, "Not Found", "POST only"));
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        devices.add(form);
        JsonObject reply = GSON.toJsonTree(form).getAsJsonObject();
        JsonObject release = newestRelease(form.get("bundle"));
        if (release != null) {
            reply.add("apps", release);
        }
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject newestRelease(String bundle) throws IOException {
        File file = new File(data, "releases.json");
        if (!file.isFile()) {
            return null;
        }
        JsonObject newest = null;
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            for (JsonElement element : GSON.fromJson(in, JsonArray.class)) {
                JsonObject release = element.getAsJsonObject();
                if (release.get("bundle").getAsString().equals(bundle)
                        && (newest == null || compareVersions(release, newest) > 0)) {
                    newest = release;
                }
            }
        }
        return newest;
    }

    private static int compareVersions(JsonObject a, JsonObject b) {
        String[] x = a.get("version").getAsString().split("\\.");
        String[] y = b.get("version").getAsString().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static void file(HttpExchange exchange, File root, String prefix) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(prefix.length());
        File file = inside(root, name);
        if (!"GET".equals(exchange.getRequestMethod()) || file == null || !file.isFile()) {
            send(exchange, 404, error(404, "Not Found", "no file " + name));
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    /** The file of that name under root, or null where the name leads out of it. */
    private static File inside(File root, String name) throws IOException {
        File file = new File(root, name).getCanonicalFile();
        return file.getPath().startsWith(root.getCanonicalPath() + File.separator) ? file : null;
    }

    private static byte[] error(int status, String error, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("statusCode", String.valueOf(status));
        body.addProperty("error", error);
        body.addProperty("message", message);
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
