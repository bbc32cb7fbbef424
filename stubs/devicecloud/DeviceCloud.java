/*
 * Serves a JSON API over HTTPS on the loopback address, port 443, keeping devices and their params
 * in in-memory maps keyed by deviceid. start creates a self-signed PKCS12 key store with keytool
 * when the file is missing, loads it into a TLS context and sends every request to handle, where
 * synchronized lets one request run at a time. handle picks an action from the path and method: it
 * lists, creates, adds, renames or deletes devices, or passes the request to api, which checks the
 * apikey and then queries, updates or registers. api puts its failures in the error field but
 * still answers with HTTP status 200, and requests that match no action get a 404. Call start
 * before sending requests and stop afterwards.
 */
package devicecloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the device cloud at https://www.devicecloud.example, which commands relay devices
 * and is not rebuilt here. It serves its HTTPS protocol on 127.0.0.1:443 (stubs/hosts points the
 * name there) with devices and their params held in memory. Start it per test, stop it after.
 */
public class DeviceCloud implements HttpHandler {

    private static final String KEY_STORE = "target/devicecloud.p12";
    private static final String PASSWORD = "changeit";

    /** The account's devices by deviceid, in the order they were added. */
    public final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** Each device's params (relay names and state) by deviceid. */
    public final Map<String, JsonObject> params = new LinkedHashMap<>();
    private HttpsServer server;

    public DeviceCloud start() throws Exception {
        if (!new File(KEY_STORE).exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", KEY_STORE,
                    "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "server", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=www.devicecloud.example", "-ext", "SAN=dns:www.devicecloud.example").inheritIO().start().waitFor();
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a device to the account, as POST /api/user/device/add does. */
    public synchronized JsonObject add(String name, String group, String deviceid, String apikey) {
        JsonObject device = new JsonObject();
        device.addProperty("_id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        device.addProperty("__v", 0);
        device.addProperty("deviceid", deviceid);
        device.addProperty("apikey", apikey);
        device.addProperty("name", name);
        device.addProperty("group", group);
        device.addProperty("type", "00");
        device.addProperty("online", false);
        device.addProperty("createdAt", new Date().toString());
        devices.put(deviceid, device);
        params.put(deviceid, new JsonObject());
        return device;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String prefix = "/api/user/device/";
        String id = path.startsWith(prefix) ? path.substring(prefix.length()) : null;
        JsonElement reply = null;
        if (path.equals("/api/http") && method.equals("POST")) {
            reply = api(request);
        } else if (path.equals("/api/user/device") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            devices.values().forEach(list::add);
            reply = list;
        } else if (path.equals("/api/user/device") && method.equals("POST")) {
            JsonObject device = add(text(request, "name"), text(request, "group"),
                    Long.toHexString(System.nanoTime()).substring(0, 10), UUID.randomUUID().toString());
            device.addProperty("type", text(request, "type"));
            reply = device;
        } else if ("add".equals(id) && method.equals("POST")) {
            reply = add(text(request, "name"), text(request, "group"), text(request, "deviceid"), text(request, "apikey"));
        } else if (devices.containsKey(id)) {
            JsonObject device = devices.get(id);
            if (method.equals("POST")) {
                device.addProperty("name", text(request, "name"));
                device.addProperty("group", text(request, "group"));
            } else if (method.equals("DELETE")) {
                params.remove(id);
                devices.remove(id);
            }
            reply = device;
        }
        byte[] bytes = (reply == null ? "{\"error\":404}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : null;
    }

    /** POST /api/http: the device actions query, update and register. */
    private JsonObject api(JsonObject request) {
        String deviceid = text(request, "deviceid");
        JsonObject device = devices.get(deviceid);
        if (device == null || !device.get("apikey").getAsString().equals(text(request, "apikey"))) {
            JsonObject refused = new JsonObject();
            refused.addProperty("error", 403);
            return refused;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("error", 0);
        reply.addProperty("deviceid", deviceid);
        reply.add("apikey", device.get("apikey"));
        JsonObject stored = params.get(deviceid);
        String action = text(request, "action");
        if ("query".equals(action)) {
            JsonArray names = request.getAsJsonArray("params");
            JsonObject answer = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : stored.entrySet()) {
                if (names == null || names.isEmpty() || names.contains(new JsonPrimitive(entry.getKey()))) {
                    answer.add(entry.getKey(), entry.getValue());
                }
            }
            reply.add("params", answer);
        } else if ("update".equals(action)) {
            for (Map.Entry<String, JsonElement> entry : request.getAsJsonObject("params").entrySet()) {
                stored.add(entry.getKey(), entry.getValue());
            }
        } else if ("register".equals(action)) {
            device.addProperty("online", true);
        } else {
            reply.addProperty("error", 400);
        }
        return reply;
    }
}
