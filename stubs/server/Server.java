package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend's replacement: a small working server on the JDK's HTTP server, listening on
 * 127.0.0.1 at the port the app's URL settings (res/values/urls.xml) point at. It keeps its state
 * in memory ({@link Store}, seeded from seed.json beside this file). This class holds the
 * transport (encrypted request bodies, header fields, encrypted reply data), the cipher, the
 * routing, the 401 rule, the token endpoint, the integrity verdict, the video status and the
 * plain HTML pages.
 *
 * 401 rule: an /api/ call other than basicdata from a device id (header "deviceid") that holds no
 * live access token (one issued to that device id by /oauth/token within the last
 * "tokenMinutes" of seed.json) gets HTTP 401.
 */
public class Server {
    public static final int DEFAULT_PORT = 18089;

    /** What an /api/ endpoint does with one call; it returns the reply's JSON. */
    interface Endpoint {
        JsonObject handle(Call call) throws Exception;
    }

    final Store store;
    final HttpServer http;
    final Map<String, Endpoint> endpoints = new HashMap<>();
    final SecretKeySpec aesKey;
    final IvParameterSpec aesIv;

    Server(Store store, int port) throws Exception {
        this.store = store;
        JsonObject keys = store.seed.getAsJsonObject("keys");
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] raw = factory.generateSecret(new PBEKeySpec(keys.get("key").getAsString().toCharArray(),
                keys.get("salt").getAsString().getBytes(StandardCharsets.UTF_8), 10, 256)).getEncoded();
        aesKey = new SecretKeySpec(raw, "AES");
        aesIv = new IvParameterSpec(keys.get("spec").getAsString().getBytes(StandardCharsets.UTF_8));
        Accounts.register(this);
        Drives.register(this);
        Services.register(this);
        http = bind(port);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Binds the port, waiting up to two minutes while another run on this machine still holds it. */
    private static HttpServer bind(int port) throws Exception {
        for (long deadline = System.currentTimeMillis() + 120_000; ; Thread.sleep(200)) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > deadline) throw busy;
            }
        }
    }

    /** Starts a server with the seed beside this file; tests call stop() when done. */
    public static Server start(int port) throws Exception {
        return new Server(Store.load(null), port);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new Server(Store.load(args.length > 1 ? args[1] : null), port);
        System.out.println("Backend replacement listening on http://127.0.0.1:" + port + "/api/");
    }

    // ---- cipher: AES/CBC/PKCS5Padding, PBKDF2WithHmacSHA1(key, salt, 10, 256), IV = spec, Base64

    byte[] crypt(int mode, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, aesKey, aesIv);
        return cipher.doFinal(input);
    }

    String encrypt(String plain) {
        try {
            return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String decrypt(String text) throws Exception {
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** A value the app may send encrypted or plain (the userName forms): decrypted if it can be. */
    String plainOf(String value) {
        try {
            return decrypt(value.trim());
        } catch (Exception e) {
            return value.trim();
        }
    }

    /** The usual reply; data (a JSON object, "{}" when null) always goes out encrypted. */
    JsonObject reply(String status, String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.addProperty("data", encrypt((data == null ? new JsonObject() : data).toString()));
        return reply;
    }

    /** One API call: the request's fields from the decrypted body, else from the headers. */
    final class Call {
        final HttpExchange exchange;
        final JsonObject body;

        Call(HttpExchange exchange, JsonObject body) {
            this.exchange = exchange;
            this.body = body;
        }

        String field(String name) {
            JsonElement value = body.get(name);
            String header = exchange.getRequestHeaders().getFirst(name);
            return value != null && !value.isJsonNull() ? value.getAsString() : header == null ? "" : header;
        }

        String deviceId() {
            String id = exchange.getRequestHeaders().getFirst("deviceid");
            return id == null || id.isEmpty() ? field("deviceId") : id;
        }

        /** The IC a field carries, encrypted or plain. */
        String ic(String name) {
            return plainOf(field(name));
        }

        /** The user of an IC registered on this device; else the call is refused with E034. */
        Store.User user(String ic) {
            Store.User user = store.registered(ic, deviceId());
            if (user == null) {
                throw new Refusal("E034", "This device is not registered for this IC number. Please register again.");
            }
            return user;
        }
    }

    /** Ends a call with a status and message. */
    static final class Refusal extends RuntimeException {
        final String status;

        Refusal(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ---- routing

    void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] input = exchange.getRequestBody().readAllBytes();
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (path.startsWith("/api/")) {
                api(exchange, path.substring(5), input);
            } else if (path.equals("/oauth/token")) {
                token(exchange, formOf(query).getOrDefault("refresh_token", ""));
            } else if (path.equals("/integrity/verdict")) {
                send(exchange, 403, "{\"error\":\"PLAY_INTEGRITY_UNAVAILABLE\",\"message\":\"Integrity tokens are not accepted\"}");
            } else if (path.equals("/video/notification")) {
                send(exchange, 200, Pages.videoStatus(this, parseBody(input)).toString());
            } else if (path.startsWith("/video/landing/")) {
                send(exchange, 200, Pages.videoLanding(this, path.substring(15).split("/")[0]));
            } else if (path.startsWith("/pages/levels-")) {
                send(exchange, 200, Pages.levels(this));
            } else if (path.equals("/pages/terms")) {
                send(exchange, 200, Pages.terms(this));
            } else if (path.equals("/claims/register")) {
                send(exchange, 200, Pages.claimRegister(this, formOf(post ? new String(input, StandardCharsets.UTF_8) : query), post));
            } else if (path.equals("/claims/status")) {
                send(exchange, 200, Pages.claimStatus(this, formOf(query)));
            } else {
                send(exchange, 404, "{\"status\":\"404\",\"message\":\"Not found\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "{\"status\":\"500\",\"message\":\"Server error\"}");
        }
    }

    void api(HttpExchange exchange, String name, byte[] input) throws Exception {
        Endpoint endpoint = endpoints.get(name);
        String device = exchange.getRequestHeaders().getFirst("deviceid");
        Long expiry = store.accessExpiry.get(device == null ? "" : device);
        if (endpoint == null) {
            send(exchange, 404, "{\"status\":\"404\",\"message\":\"Unknown service\"}");
        } else if (!name.equals("basicdata") && (expiry == null || expiry < System.currentTimeMillis())) {
            send(exchange, 401, "{\"status\":\"401\",\"message\":\"Unauthorized: token expired\"}");
        } else {
            JsonObject body = parseBody(input);
            System.out.println("server: " + name + " " + body);
            JsonObject reply;
            try {
                reply = endpoint.handle(new Call(exchange, body));
            } catch (Refusal refusal) {
                reply = reply(refusal.status, refusal.getMessage(), null);
            }
            send(exchange, 200, reply.toString());
        }
    }

    /** A POST body: {"requestData": encrypt(json)} is opened; plain JSON is taken as it is. */
    JsonObject parseBody(byte[] input) throws Exception {
        String text = new String(input, StandardCharsets.UTF_8).trim();
        JsonObject json = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        return json.has("requestData") ? JsonParser.parseString(decrypt(json.get("requestData").getAsString())).getAsJsonObject() : json;
    }

    /**
     * Token endpoint: Basic client:secret from basicdata (else 401); the refresh token is empty
     * (first grant) or one issued to this device id (else 400). The device then holds a live
     * access token.
     */
    void token(HttpExchange exchange, String refresh) throws IOException {
        JsonObject keys = store.seed.getAsJsonObject("keys");
        String expected = "Basic " + Base64.getEncoder().encodeToString((keys.get("client").getAsString() + ":"
                + keys.get("secret").getAsString()).getBytes(StandardCharsets.UTF_8));
        String device = exchange.getRequestHeaders().getFirst("deviceid");
        device = device == null ? "" : device;
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "{\"error\":\"invalid_client\"}");
        } else if (!refresh.isEmpty() && !device.equals(store.refreshTokens.get(refresh))) {
            send(exchange, 400, "{\"error\":\"invalid_grant\"}");
        } else {
            if (refresh.isEmpty()) {
                refresh = UUID.randomUUID().toString();
                store.refreshTokens.put(refresh, device);
            }
            int seconds = store.seed.get("tokenMinutes").getAsInt() * 60;
            store.accessExpiry.put(device, System.currentTimeMillis() + seconds * 1000L);
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", UUID.randomUUID().toString());
            reply.addProperty("token_type", "bearer");
            reply.addProperty("refresh_token", refresh);
            reply.addProperty("expires_in", seconds);
            send(exchange, 200, reply.toString());
        }
    }

    /** Query or form fields; the claim link's q is kept raw (it is appended unencoded, Base64's '+' included). */
    static Map<String, String> formOf(String query) {
        Map<String, String> form = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                String value = pair.substring(at + 1);
                form.put(pair.substring(0, at), pair.startsWith("q=") ? value : URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Sends HTML (text starting with '<') or JSON. */
    static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "text/html; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
