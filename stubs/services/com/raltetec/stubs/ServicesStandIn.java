package com.raltetec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's web services (Constant.BASEURL + "<name>.php"), which can't be reached
 * from here: a small HTTP server on 127.0.0.1 at a free port, keeping its users in memory. Used by
 * the start and the tests only.
 */
public class ServicesStandIn {
    private final HttpServer server;
    private final String basePath;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();

    /** Serves the paths under basePath, such as "/app/LuckyChat/services/". */
    public ServicesStandIn(String basePath) throws IOException {
        this.basePath = basePath;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(basePath, this::handle);
        server.start();
    }

    /** The base URL to give Constant.BASEURL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + basePath;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        String name = exchange.getRequestURI().getPath().substring(basePath.length());
        JSONObject user = users.get(query.get("user_id"));
        Object reply = null;
        try {
            if (name.equals("newuser.php")) {
                String id = String.valueOf(users.size() + 1);
                user = new JSONObject().put("id", id).put("username", "User" + id).put("status", "0");
                users.put(id, user);
                reply = new JSONObject().put("id", id).put("username", user.get("username"));
            } else if (user != null && name.equals("quickupdate.php")) {
                user.put("quickblox_id", query.get("quickblox_id"));
                reply = new JSONObject().put("status", user.get("status"));
            } else if (user != null && name.equals("sessionstart.php")) {
                user.put("status", "1");
                reply = new JSONObject().put("status", "1");
            } else if (user != null && name.equals("sessionupdate.php")) {
                user.put("status", query.get("status"));
                reply = new JSONObject().put("status", user.get("status"));
            } else if (user != null && name.equals("userlist.php")) {
                int limit = Integer.parseInt(query.get("limit"));
                JSONArray list = new JSONArray();
                for (JSONObject other : users.values())
                    if (other != user && list.length() < limit && other.get("status").equals("1") && other.has("quickblox_id"))
                        list.put(new JSONObject().put("id", other.get("id"))
                                .put("quickblox_id", other.get("quickblox_id")).put("username", other.get("username")));
                reply = list;
            }
        } catch (Exception e) {
            reply = null;
        }
        byte[] body = (reply == null ? "unknown user or path" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
