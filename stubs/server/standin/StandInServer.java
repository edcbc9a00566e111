// Stand-in for the news SDK's servers (every *.example host and open.snssdk.com): one in-process HTTP server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the servers the news SDK talks to (the hosts of env/constant/SdkConst: newsapi.example,
 * media.example, ... and open.snssdk.com). One HTTP server on 127.0.0.1:80 (the hosts file stubs/hosts points
 * every name here) picks the answer by the Host header and the path from a route table, and computes it from
 * the request's parameters and the data folder stubs/server/data (see {@link Store}). Every request it gets is
 * recorded, so a test can check what the SDK sent (the report endpoints).
 *
 * The running server is kept in the JVM's system properties (JDK types only), so test classes in other
 * Robolectric sandboxes (other class loaders) reach the same server and records.
 */
public class StandInServer {

    /** Answers one request; returns null for "no such resource". */
    public interface Endpoint {
        Response answer(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, String> headers = new HashMap<String, String>();
        public String body = "";
        /** The body as received (binary bodies: the commercial packets). */
        public byte[] bytes = new byte[0];

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public long longParam(String name, long def) {
            try {
                return Long.parseLong(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object json) {
            return new Response(200, "application/json; charset=utf-8", json.toString().getBytes(UTF8));
        }
    }

    static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");
    private static final String KEY_SERVER = "standin.server";
    private static final String KEY_RECEIVED = "standin.received";
    public static final int PORT = 80;

    private static final Map<String, Endpoint> ROUTES = new HashMap<String, Endpoint>();

    /**
     * Adds (or replaces) the endpoint of host + path. Called from the static block below (so every class loader
     * that runs the server holds the same table): a later endpoint family registers itself there. An answer may
     * add the picture it names (ImageEndpoints.serve); it runs in the server's own class loader.
     */
    static synchronized void route(String host, String path, Endpoint endpoint) {
        ROUTES.put(host + path, endpoint);
    }

    static {
        NewsApiEndpoints.register(Store.get());
        MembersEndpoints.register(Store.get());
        PageEndpoints.register(Store.get());
        MediaEndpoints.register(Store.get());
        CommercialEndpoints.register(Store.get());
        ThirdPartyEndpoints.register(Store.get());
        ReportEndpoints.register(Store.get());
        VoteEndpoints.register(Store.get());
        ImageEndpoints.register(Store.get());
    }

    /** Starts the server unless it runs already (in this or another class loader of the JVM). */
    public static synchronized void start() throws IOException {
        if (System.getProperties().get(KEY_SERVER) != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.getProperties().put(KEY_RECEIVED, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        System.getProperties().put(KEY_SERVER, server);
    }

    /** Stops the server if it runs; its records go with it. */
    public static synchronized void stop() {
        Object server = System.getProperties().remove(KEY_SERVER);
        System.getProperties().remove(KEY_RECEIVED);
        if (server instanceof HttpServer) {
            ((HttpServer) server).stop(0);
        }
    }

    /** The requests received since start (or {@link #clearReceived()}), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Request> received() {
        List<Request> result = new ArrayList<Request>();
        Object list = System.getProperties().get(KEY_RECEIVED);
        if (list instanceof List) {
            synchronized (list) {
                for (Map<String, String> m : (List<Map<String, String>>) list) {
                    Request r = new Request();
                    r.method = m.get("method");
                    r.host = m.get("host");
                    r.path = m.get("path");
                    r.body = m.get("body");
                    parseQuery(m.get("query"), r.params);
                    result.add(r);
                }
            }
        }
        return result;
    }

    /** The received requests to host + path. */
    public static List<Request> received(String host, String path) {
        List<Request> result = new ArrayList<Request>();
        for (Request r : received()) {
            if (host.equals(r.host) && path.equals(r.path)) {
                result.add(r);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static void clearReceived() {
        Object list = System.getProperties().get(KEY_RECEIVED);
        if (list instanceof List) {
            ((List<Object>) list).clear();
        }
    }

    @SuppressWarnings("unchecked")
    private static void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "";
            }
            int colon = host.indexOf(':');
            request.host = (colon >= 0 ? host.substring(0, colon) : host).toLowerCase();
            request.path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            request.bytes = readAll(exchange.getRequestBody());
            request.body = new String(request.bytes, UTF8);
            for (String name : exchange.getRequestHeaders().keySet()) {
                request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            parseQuery(query, request.params);
            String type = request.headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(request.body, request.params);
            }

            Map<String, String> record = new HashMap<String, String>();
            record.put("method", request.method);
            record.put("host", request.host);
            record.put("path", request.path);
            record.put("query", query == null ? "" : query);
            record.put("body", request.body);
            Endpoint endpoint;
            synchronized (StandInServer.class) {
                endpoint = ROUTES.get(request.host + request.path);
            }
            try {
                response = endpoint == null ? null : endpoint.answer(request);
            } finally {
                // recorded once answered, so a test that sees the request also sees what it changed
                Object list = System.getProperties().get(KEY_RECEIVED);
                if (list instanceof List) {
                    ((List<Object>) list).add(record);
                }
            }
            if (response == null) {
                response = new Response(404, "application/json; charset=utf-8",
                        ("{\"errno\":404,\"errmsg\":\"no " + request.host + request.path + "\"}").getBytes(UTF8));
            }
        } catch (Exception e) {
            response = new Response(500, "application/json; charset=utf-8",
                    ("{\"errno\":500,\"errmsg\":\"" + e + "\"}").getBytes(UTF8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(response.body);
        os.close();
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
