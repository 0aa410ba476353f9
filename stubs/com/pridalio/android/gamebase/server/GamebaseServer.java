/*
 * Stand-in for the servers the HSP migration talks to, on 127.0.0.1 at a free port: the Gamebase
 * gateway's terms and member-token endpoints, and the log endpoint. Point the migration at it with
 * the system property hsp.migration.origin set to origin(). A member token is issued for an HSP
 * token that was added as a member; any other token gets a failed header.
 */
package com.pridalio.android.gamebase.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GamebaseServer implements Closeable {

    public static final int UNKNOWN_HSP_TOKEN = -4010001;

    private final HttpServer server;
    private final Map<String, String> members = new ConcurrentHashMap<String, String>();
    private final List<JSONObject> logs = new CopyOnWriteArrayList<JSONObject>();

    public GamebaseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tcgb-launching/", new Endpoint() {
            @Override
            JSONObject answer(HttpExchange exchange, String body) throws JSONException {
                String[] path = exchange.getRequestURI().getPath().split("/");
                JSONObject terms = header(true, 0, "SUCCESS").put("appKey", path[4]);
                String query = exchange.getRequestURI().getQuery();
                for (String param : (query == null ? "" : query).split("&")) {
                    String[] pair = param.split("=", 2);
                    if (pair.length == 2) {
                        terms.put(pair[0], pair[1]);
                    }
                }
                return terms;
            }
        });
        server.createContext("/tcgb-gateway/", new Endpoint() {
            @Override
            JSONObject answer(HttpExchange exchange, String body) throws JSONException {
                JSONObject request = new JSONObject(body);
                String userId = members.get(request.getString("hspAccessToken"));
                if (userId == null) {
                    return header(false, UNKNOWN_HSP_TOKEN, "Unknown HSP access token.");
                }
                String appId = exchange.getRequestURI().getPath().split("/")[4];
                return header(true, 0, "SUCCESS")
                        .put("member", new JSONObject().put("userId", userId).put("appId", appId))
                        .put("token", new JSONObject().put("accessToken", UUID.randomUUID().toString())
                                .put("tokenType", request.getString("tokenType")));
            }
        });
        server.createContext("/v2/log", new Endpoint() {
            @Override
            JSONObject answer(HttpExchange exchange, String body) throws JSONException {
                logs.add(new JSONObject(body));
                return header(true, 0, "Success.");
            }
        });
        server.start();
    }

    /**
     * The scheme, host and port, such as "http://127.0.0.1:40123".
     */
    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Makes the gateway know hspToken (the part the migration sends) as the HSP login of userId.
     */
    public void addMember(String hspToken, String userId) {
        members.put(hspToken, userId);
    }

    /**
     * The log records received so far, oldest first.
     */
    public List<JSONObject> getLogs() {
        return logs;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static JSONObject header(boolean successful, int resultCode, String resultMessage) throws JSONException {
        return new JSONObject().put("header", new JSONObject()
                .put("isSuccessful", successful)
                .put("resultCode", resultCode)
                .put("resultMessage", resultMessage));
    }

    private abstract static class Endpoint implements HttpHandler {

        abstract JSONObject answer(HttpExchange exchange, String body) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] response;
            int status = 200;
            try {
                response = answer(exchange, read(exchange.getRequestBody())).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException | RuntimeException e) {
                status = 400;
                response = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, response.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response);
            }
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
