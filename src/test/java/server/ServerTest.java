/*
 * Tests the in-process backend over real HTTP, doing what the app does. setUp starts the server on
 * a free port, then fetches /api/basicdata, whose data is Base64 JSON holding the key, salt, IV,
 * client and secret. cipher turns these into AES and is used for requestData bodies, encrypted
 * replies and encrypted login fields. Calls follow the order the server requires: a token for the
 * device, then signup, then the other endpoints, each carrying a deviceid header. code holds the
 * HTTP status of the last call, so a check must read it right after its call.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The backend replacement's rules, through HTTP, with the cipher built from basicdata's keys. */
public class ServerTest {
    static final String DEVICE = "device-1";
    static final String IC = "900115101234";
    Server server;
    String base;
    JsonObject keys;
    /**
     * Overwritten by every call, including the calls made inside token, post and login.
     */
    int code;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port; the real port is read back on the next line.
        server = Server.start(0);
        base = "http://127.0.0.1:" + server.http.getAddress().getPort();
        // basicdata is fetched with no headers, so it needs neither a token nor a device id.
        keys = JsonParser.parseString(new String(Base64.getDecoder().decode(
                call("GET", "/api/basicdata", null, Map.of()).get("data").getAsString()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cipherFromBasicDataOpensRepliesAndSignupIsValidatedPerDevice() throws Exception {
        token(DEVICE);
        // E010 answers an IC that has not signed up yet.
        assertEquals("E010", post("signupvalidate", "{\"ic\":\"" + IC + "\"}", DEVICE).get("status").getAsString());
        signup(DEVICE, "");
        JsonObject valid = post("signupvalidate", "{\"ic\":\"" + IC + "\"}", DEVICE);
        assertEquals("R000", valid.get("status").getAsString());
        // Signup data comes back encrypted; once decrypted it holds the fields that were sent.
        JsonObject user = JsonParser.parseString(cipher(false, valid.get("data").getAsString())).getAsJsonObject();
        assertEquals("Ann Tan", user.get("name").getAsString());
        assertEquals("I", user.get("contactType").getAsString());

        token("device-2");
        // An IC registered from another device gives E011, for validation and for a plain signup
        // alike.
        assertEquals("E011", post("signupvalidate", "{\"ic\":\"" + IC + "\"}", "device-2").get("status").getAsString());
        assertEquals("E011", signup("device-2", "").get("status").getAsString());
        // isForceRegister "Y" moves the registration to device-2.
        assertEquals("R000", signup("device-2", "Y").get("status").getAsString());
        // After the move, the first device's login is refused with E034.
        assertEquals("E034", login(DEVICE, "Abcdef1!", "123456").get("status").getAsString());
    }

    @Test
    public void loginEchoesIdentityInsideTheEncryptedStatus() throws Exception {
        token(DEVICE);
        signup(DEVICE, "");
        // A successful login's status is encrypted and ends with the Identity header value:
        // "R000-" + "004821".
        assertEquals("R000-004821", cipher(false, login(DEVICE, "Abcdef1!", "004821").get("status").getAsString()));
        // A wrong password gives E003, and that status is not encrypted.
        assertEquals("E003", login(DEVICE, "wrong", "004821").get("status").getAsString());
    }

    @Test
    public void apiCallsNeedALiveTokenOfTheirDevice() throws Exception {
        // No token has been issued for this device yet, so the call gets 401.
        call("GET", "/api/policydetails", null, Map.of("deviceid", DEVICE));
        assertEquals(401, code);
        // Basic credentials other than basicdata's client and secret are refused with 401.
        call("GET", "/oauth/token?grant_type=refresh_token&refresh_token=", null, Map.of("deviceid", DEVICE, "Authorization", "Basic eDp5"));
        assertEquals(401, code);
        // An empty refresh_token with the right Basic header issues the device's first tokens.
        String refresh = token(DEVICE);
        call("GET", "/api/policydetails", null, Map.of("deviceid", DEVICE));
        assertEquals(200, code);
        // Tokens are per device: device-2 has none.
        call("GET", "/api/policydetails", null, Map.of("deviceid", "device-2"));
        assertEquals(401, code);

        // Moving the expiry into the past lets the test reach the expired case without waiting.
        server.store.accessExpiry.put(DEVICE, System.currentTimeMillis() - 1);
        call("GET", "/api/policydetails", null, Map.of("deviceid", DEVICE));
        assertEquals(401, code);
        // The refresh token from the first grant renews access for the same device.
        call("GET", "/oauth/token?grant_type=refresh_token&refresh_token=" + refresh, null, Map.of("deviceid", DEVICE, "Authorization", basic()));
        assertEquals(200, code);
        call("GET", "/api/policydetails", null, Map.of("deviceid", DEVICE));
        assertEquals(200, code);
        // Presenting that refresh token from another device gives 400, not 401.
        call("GET", "/oauth/token?grant_type=refresh_token&refresh_token=" + refresh, null, Map.of("deviceid", "device-2", "Authorization", basic()));
        assertEquals(400, code);
        // The integrity endpoint answers 403 to an empty verdict.
        call("POST", "/integrity/verdict", "{}", Map.of());
        assertEquals(403, code);
    }

    @Test
    public void pointsLevelsAndCampaignsComeFromStoredTrips() throws Exception {
        token(DEVICE);
        signup(DEVICE, "");
        JsonObject started = post("savedrivepoints", trip("S", 0, 0, 0), DEVICE);
        // Status "S" opens a trip and gets R006; the reply carries the new tripid, 0 points and
        // level 1.
        assertEquals("R006", started.get("status").getAsString());
        JsonObject start = data(started);
        assertEquals(0, start.get("totalpoints").getAsInt());
        assertEquals(1, start.get("levelid").getAsInt());
        // A second start while a trip is open gives E008.
        assertEquals("E008", post("savedrivepoints", trip("S", 0, 0, 0), DEVICE).get("status").getAsString());

        int tripId = start.get("tripid").getAsInt();
        // Completing trip tripId with 60 km and 120 points gives R000 plus the campaigns it
        // earned.
        JsonObject done = post("savedrivepoints", trip("C", tripId, 60, 120), DEVICE);
        assertEquals("R000", done.get("status").getAsString());
        JsonArray campaigns = data(done).getAsJsonArray("campaigndetails");
        assertEquals(1, campaigns.size());
        assertEquals("C1001", campaigns.get(0).getAsJsonObject().get("campid").getAsString());
        assertEquals("W", campaigns.get(0).getAsJsonObject().get("winind").getAsString());
        // Completing the same trip twice gives E036.
        assertEquals("E036", post("savedrivepoints", trip("C", tripId, 60, 120), DEVICE).get("status").getAsString());

        // An offline trip has tripid 0 and its own histripid, here 7.
        String offline = trip("C", 0, 30.5, 200).replace("\"histripid\":0", "\"histripid\":7");
        post("savedrivepoints", offline, DEVICE);
        // The same offline trip is posted twice, but it is counted once: 120 + 200 = 320 points,
        // and 60 + 30.5 km read as an int gives 90.
        JsonObject totals = data(post("savedrivepoints", offline, DEVICE));
        assertEquals(320, totals.get("totalpoints").getAsInt());
        // 320 points put the user on level 3.
        assertEquals(3, totals.get("levelid").getAsInt());
        assertEquals(90, totals.get("distance").getAsInt());

        // loaddetails takes the IC encrypted as userName, unlike tripdetails and redeem, which
        // take it in plain text.
        JsonObject details = data(post("loaddetails", "{\"userName\":\"" + cipher(true, IC) + "\",\"appVersion\":\"3.5.2\"}", DEVICE));
        assertEquals(320, details.getAsJsonObject("tripDetails").get("totalpoints").getAsInt());
        assertEquals(2, details.getAsJsonArray("motorpolicyDetails").size());
        // Two stored trips: the online one and the offline one, with the repeat not stored again.
        assertEquals(2, data(post("tripdetails", "{\"icNo\":\"" + IC + "\"}", DEVICE)).getAsJsonArray("tripDetails").size());
        assertEquals("R000", post("redeem", "{\"ic\":\"" + IC + "\",\"campaignid\":\"C1001\"}", DEVICE).get("status").getAsString());
        // A campaign can be redeemed only once; the second attempt gives E032.
        assertEquals("E032", post("redeem", "{\"ic\":\"" + IC + "\",\"campaignid\":\"C1001\"}", DEVICE).get("status").getAsString());
    }

    // ---- the app's side of the transport

    String cipher(boolean encrypt, String text) throws Exception {
        // The AES key is derived by PBKDF2 with HMAC-SHA1, 10 iterations and 256 bits, from
        // basicdata's key and salt; the salt bytes come from the platform's default charset.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
                keys.get("key").getAsString().toCharArray(), keys.get("salt").getAsString().getBytes(), 10, 256)).getEncoded();
        // The IV is basicdata's spec string, so its bytes must be exactly 16 long, the AES block
        // size, or init throws.
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(keys.get("spec").getAsString().getBytes()));
        // The wire form is Base64 of the ciphertext, and plain text is always UTF-8.
        return encrypt ? Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                : new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    String basic() {
        // The token endpoint checks this header against basicdata's client and secret.
        return "Basic " + Base64.getEncoder().encodeToString((keys.get("client").getAsString() + ":" + keys.get("secret").getAsString()).getBytes());
    }

    String token(String device) throws Exception {
        // An empty refresh_token asks for a first grant; the reply's refresh_token is returned for
        // later renewals.
        return call("GET", "/oauth/token?grant_type=refresh_token&refresh_token=", null,
                Map.of("deviceid", device, "Authorization", basic())).get("refresh_token").getAsString();
    }

    JsonObject post(String name, String json, String device) throws Exception {
        // Every /api POST body is a JSON object with the encrypted payload in requestData.
        return call("POST", "/api/" + name, "{\"requestData\":\"" + cipher(true, json) + "\"}", Map.of("deviceid", device));
    }

    JsonObject data(JsonObject reply) throws Exception {
        // Replies keep their payload encrypted in data; this decrypts it and parses it as JSON.
        return JsonParser.parseString(cipher(false, reply.get("data").getAsString())).getAsJsonObject();
    }

    JsonObject signup(String device, String force) throws Exception {
        // The password here must match the one login sends for the success case.
        return post("signup", "{\"contactType\":\"I\",\"ic\":\"" + IC + "\",\"name\":\"Ann Tan\",\"mobileNo\":\"0123456789\","
                + "\"email\":\"ann@example.com\",\"password\":\"Abcdef1!\",\"action\":\"I\",\"isForceRegister\":\"" + force + "\"}", device);
    }

    JsonObject login(String device, String password, String identity) throws Exception {
        // Login is a GET with its credentials in headers: userName and password are encrypted,
        // Identity is sent in plain text.
        return call("GET", "/api/login", null, Map.of("deviceid", device, "userName", cipher(true, IC),
                "password", cipher(true, password), "Identity", identity));
    }

    static String trip(String status, int tripId, double km, double points) {
        // Builds one trip with histripid 0; km and points are written with Java's double
        // formatting, so 60 becomes 60.0.
        return "{\"tripdetails\":[{\"distance\":" + km + ",\"histripid\":0,\"icNo\":\"" + IC + "\",\"points\":" + points
                + ",\"starttime\":\"15-Dec-2026 10:00:00 AM\",\"status\":\"" + status + "\",\"tripid\":" + tripId + "}]}";
    }

    JsonObject call(String method, String path, String body, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod(method);
        headers.forEach(connection::setRequestProperty);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Asking for the status sends the request and must happen before the body is read.
        code = connection.getResponseCode();
        // For a status of 400 or more HttpURLConnection throws from getInputStream, so the reply
        // has to be read from the error stream.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        // Every reply, error ones included, is expected to be a JSON object.
        return JsonParser.parseString(out.toString(StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
