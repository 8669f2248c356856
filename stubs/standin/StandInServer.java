/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on this machine
 * (127.0.0.1, PORT; the app's url strings in res/values point here). It answers JSON-RPC POSTs by
 * method name and serves files over plain HTTP, keeping its data in memory. Each group of methods is
 * a small handler class that registers itself in the constructor below.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {

    public static final int PORT = 18080;

    /** One JSON-RPC method: returns the result (JSONObject, JSONArray, Boolean, Number, String). */
    public interface Method {
        Object call(Call call) throws RpcFault;
    }

    private static StandInServer running;

    public final Store store = new Store();
    private final Map<String, Method> methods = new LinkedHashMap<String, Method>();
    private HttpServer http;

    private StandInServer() throws IOException {
        // routes can only be added to a server that exists
        http = bind();
        // each group of methods registers itself here
        AccountMethods.register(this);
        FileRoutes.register(this);
        TopicMethods.register(this);
        ProfileMethods.register(this);
        MessageMethods.register(this);
        SettingMethods.register(this);
        RecordMethods.register(this);
        CommentMethods.register(this);
        DiscoverMethods.register(this);
    }

    /** Waits while another test run on this machine holds the port. */
    private static HttpServer bind() throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (BindException e) {
                if (tries == 600) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    /** Starts the server once and returns it; later calls return the running one. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            StandInServer server = new StandInServer();
            server.http.createContext("/jsonrpc", server.new RpcHandler());
            server.http.createContext("/update", server.new RpcHandler());
            server.http.start();
            running = server;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public void method(String name, Method method) {
        methods.put(name, method);
    }

    /** Plain HTTP under a path (uploads, file downloads, resource packs). */
    public void route(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        out.close();
    }

    static void log(String line) {
        System.out.println("[stand-in server] " + line);
    }

    private class RpcHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            JSONObject reply = new JSONObject();
            try {
                JSONObject request = new JSONObject(new String(readBody(exchange), "UTF-8"));
                reply.put("id", request.opt("id"));
                String name = request.optString("method");
                Method method = methods.get(name);
                JSONObject params = request.optJSONObject("params");
                Call call = new Call(store, name, params == null ? new JSONObject() : params,
                        exchange.getRequestHeaders().getFirst("X-Session-Key"),
                        exchange.getRequestHeaders().getFirst("X-User-Key"));
                try {
                    if (method == null) {
                        throw new RpcFault(-32601, "method not found: " + name);
                    }
                    Object result;
                    synchronized (store) {
                        result = method.call(call);
                    }
                    reply.put("result", result);
                    log(name + " -> ok");
                } catch (RpcFault fault) {
                    reply.put("error", fault.toJson());
                    log(name + " -> error " + fault.code + " " + fault.getMessage());
                }
                reply(exchange, 200, reply.toString().getBytes("UTF-8"));
            } catch (JSONException e) {
                reply(exchange, 400, e.toString().getBytes("UTF-8"));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        log("listening on 127.0.0.1:" + PORT);
    }
}
