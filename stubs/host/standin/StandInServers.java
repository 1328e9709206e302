/*
 * Stand-ins for the licence server and the sync server (servers that cannot be had here): one
 * small HTTP server on this machine, at the address and paths in the app's config.properties.
 * The licence server refuses every activation; the sync server keeps the records posted to it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StandInServers {
    private final ObjectMapper json = new ObjectMapper();
    private final List<Map<String, Object>> syncedRecords = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private final List<Map<String, Object>> activationRequests = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private HttpServer server;

    /** Starts both stand-ins where src/main/assets/config.properties points the app. */
    public static StandInServers start() throws IOException {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/config.properties")) {
            config.load(in);
        }
        URL base = new URL(config.getProperty("base.ip"));
        String context = config.getProperty("base.context");
        String activation = config.getProperty("rest.activation");
        StandInServers servers = new StandInServers();
        servers.server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        servers.server.createContext(context + activation.substring(0, activation.indexOf("%s")), servers::activate);
        servers.server.createContext(context + config.getProperty("rest.sync"), servers::sync);
        servers.server.start();
        return servers;
    }

    public void stop() {
        server.stop(0);
    }

    public List<Map<String, Object>> getSyncedRecords() {
        return syncedRecords;
    }

    public List<Map<String, Object>> getActivationRequests() {
        return activationRequests;
    }

    /** The licence server stand-in: every activation is refused. */
    private void activate(HttpExchange exchange) throws IOException {
        activationRequests.add(json.readValue(exchange.getRequestBody(), Map.class));
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("status", "error");
        reply.put("statusMessage", "Licence refused: this licence server stand-in grants no licence.");
        answer(exchange, reply);
    }

    /** The sync server stand-in: keeps the posted records and says how many it took. */
    private void sync(HttpExchange exchange) throws IOException {
        List<Map<String, Object>> records = json.readValue(exchange.getRequestBody(), List.class);
        syncedRecords.addAll(records);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("status", "success");
        reply.put("statusMessage", records.size() + " records received");
        reply.put("count", records.size());
        answer(exchange, reply);
    }

    private void answer(HttpExchange exchange, Map<String, Object> reply) throws IOException {
        byte[] body = json.writeValueAsString(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
