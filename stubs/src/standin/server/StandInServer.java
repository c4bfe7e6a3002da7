/*
 * Stand-in for the app's servers (the maker's cgi hosts, the CDN, the log upload and report hosts), which can't be
 * had here. Run as its own java process: HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80; the app reaches it through
 * -Djdk.net.hosts.file=stubs/hosts, never through changed URLs. Each area's cgi is answered by a Route registered in
 * ROUTES; GET /standin/events lists what the server received and did, for tests and the start command.
 * Usage: java -cp <classes> standin.server.StandInServer <keystore.p12> <password>
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One request as a route sees it. */
    public static final class Request {
        public final String method, host, path, query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange ex, byte[] body) {
            method = ex.getRequestMethod();
            host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            path = ex.getRequestURI().getPath();
            query = ex.getRequestURI().getRawQuery();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            this.body = body;
            parseForm(query);
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) parseForm(text());
        }

        public String text() { return new String(body, StandardCharsets.UTF_8); }

        public String param(String name) { return params.getOrDefault(name, ""); }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    /** A reply: status, content type and body. */
    public static final class Reply {
        final int status; final String type; final byte[] body;
        public Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        public static Reply json(String json) { return text(200, "application/json", json); }
        public static Reply text(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers the requests whose path ends with its suffix. */
    public interface Route { Reply handle(Request request) throws Exception; }

    static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    static final List<String> EVENTS = new ArrayList<>();

    /** Records what the server received or did; listed by GET /standin/events and printed. */
    public static synchronized void event(String line) {
        EVENTS.add(line);
        System.out.println("[stand-in] " + line);
    }

    static void register() {
        CertRoutes.register(ROUTES);
        LogRoutes.register(ROUTES);
        LoginRoutes.register(ROUTES);
        NoticeRoutes.register(ROUTES);
        CityRoutes.register(ROUTES);
        AccountRoutes.register(ROUTES);
        OpenRoutes.register(ROUTES);
        ROUTES.put("/standin/events", r -> {
            synchronized (StandInServer.class) { return Reply.text(200, "text/plain", String.join("\n", EVENTS)); }
        });
    }

    static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            Request request = new Request(ex, buf.toByteArray());
            Route route = null;
            String matched = "";
            for (Map.Entry<String, Route> e : ROUTES.entrySet()) {
                // The longest suffix wins: a route for one path before a route for a kind of file.
                if (request.path.endsWith(e.getKey()) && e.getKey().length() >= matched.length()) {
                    route = e.getValue();
                    matched = e.getKey();
                }
            }
            reply = route == null ? Reply.text(404, "text/plain", "no stand-in for " + request.path) : route.handle(request);
            if (route == null) event("404 " + request.host + request.path);
        } catch (Exception e) {
            reply = Reply.text(500, "text/plain", String.valueOf(e));
            event("500 " + ex.getRequestURI() + " " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
    }

    public static void main(String[] args) throws Exception {
        register();
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) { keyStore.load(in, password); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", StandInServer::serve);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
        event("ready");
    }
}
