// Stand-in for the panel server (a server that commands alarm panels): HTTPS on 127.0.0.1, two
// in-memory panels (Panel), the REST paths under /rest_api/ that the app's adapters call.
package panelserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vellenex.visonicalerts.data.model.Status;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PanelServer {
    /** The key of stubs/server.p12, which the test JVM and the start trust. */
    static final String KEY_STORE = System.getProperty("panelserver.keystore", "stubs/server.p12");
    static final char[] PASSWORD = "changeit".toCharArray();

    /** One request: method, path below /rest_api/, query, JSON body, session token. */
    static class Request {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        JsonObject body;
        String token;

        String query(String name) {
            return query.get(name);
        }

        int queryInt(String name) {
            return Integer.parseInt(query.get(name));
        }
    }

    /** An answer other than 200 with a JSON body. */
    static class Reply {
        final int code;
        final Object body;
        final String contentType;

        Reply(int code, Object body, String contentType) {
            this.code = code;
            this.body = body;
            this.contentType = contentType;
        }

        static Reply error(int code, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("error_message", message);
            return new Reply(code, error, "application/json");
        }
    }

    /** Home (id 123456, user codes 1234 and 5678) and Office (id 654321, codes 4321 and 8765, armed away). */
    final List<Panel> panels = new ArrayList<>();
    final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpsServer server;

    public PanelServer(int port) throws Exception {
        panels.add(new Panel("123456", "1234", "5678"));
        Panel office = new Panel("654321", "4321", "8765");
        office.partitions.replaceAll((partition, state) -> Status.State.AWAY);
        panels.add(office);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "panel-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
    }

    public PanelServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** What the user types as the host address on the panel list. */
    public String getHostAddress() {
        return "127.0.0.1:" + getPort();
    }

    public Panel getPanel() {
        return panels.get(0);
    }

    public List<Panel> getPanels() {
        return panels;
    }

    /** The panel a request is for: the one it names (panel_web_name), else the one whose session or file it asks for. */
    private Panel panelFor(Request request) {
        JsonElement named = request.body.get("panel_web_name");
        String panelId = named != null && !named.isJsonNull() ? named.getAsString() : request.query("panel_web_name");
        for (Panel panel : panels) {
            if (panel.serves(request, panelId)) {
                return panel;
            }
        }
        return panels.get(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            reply = panelFor(request).answer(request);
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        byte[] bytes;
        if (reply.body instanceof byte[]) {
            bytes = (byte[]) reply.body;
        } else {
            bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        request.path = path.startsWith("/rest_api/") ? path.substring("/rest_api/".length()) : path.substring(1);
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                request.query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        request.token = exchange.getRequestHeaders().getFirst("Session-Token");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        String text = body.toString("UTF-8").trim();
        if (text.startsWith("{")) {
            request.body = new JsonParser().parse(text).getAsJsonObject();
        } else {
            request.body = new JsonObject();
        }
        return request;
    }

    static JsonElement tree(Object value) {
        return new Gson().toJsonTree(value);
    }
}
