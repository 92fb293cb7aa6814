package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The backend replacement's memory: the seed (seed.json beside this file) and everything the app
 * sends, with the figures computed from it (points, kilometres, levels, campaign results, the
 * policies a user's vehicles have).
 */
final class Store {
    final JsonObject seed;
    final Map<String, User> users = new LinkedHashMap<>();
    /** device id -> expiry (ms) of its live access token */
    final Map<String, Long> accessExpiry = new HashMap<>();
    /** refresh token -> device id it was issued to */
    final Map<String, String> refreshTokens = new HashMap<>();
    /** phone number -> tiny key of the agent's waiting video request */
    final Map<String, String> videoRequests = new HashMap<>();
    final List<JsonObject> claims = new ArrayList<>();
    int nextTripId = 1001;
    int nextSosId = 1;

    /** A registered user and everything kept for them. */
    static final class User {
        String ic, contactType, name, mobileNo, email, password, deviceId, bioInd, otp;
        JsonObject openTrip;
        final List<JsonObject> trips = new ArrayList<>();
        final Set<String> wonCampaigns = new HashSet<>();
        final Set<String> redeemedCampaigns = new HashSet<>();
        final Map<String, String> campaignReplies = new HashMap<>();
        final List<String> namedDrivers = new ArrayList<>();
        final List<JsonObject> sosCalls = new ArrayList<>();
        final Map<String, Integer> npsRatings = new HashMap<>();
        final List<JsonObject> notifications = new ArrayList<>();
    }

    Store(JsonObject seed) {
        this.seed = seed;
    }

    /** Loads the seed from the given path, else stubs/server/seed.json (from the project's folder). */
    static Store load(String path) throws Exception {
        Path file = Paths.get(path != null ? path : "stubs/server/seed.json");
        return new Store(JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /** The user behind an IC, only when registered on this device. */
    User registered(String ic, String deviceId) {
        User user = users.get(ic);
        return user != null && user.deviceId.equals(deviceId) ? user : null;
    }

    /** Keeps a push the backend would send through FCM (this host has none: printed instead). */
    void push(User user, JsonObject payload) {
        user.notifications.add(payload);
        System.out.println("server: push to " + user.ic + " " + payload);
    }

    // ---- trips, points, levels

    static double number(JsonObject trip, String key) {
        JsonElement value = trip.get(key);
        try {
            return value == null || value.isJsonNull() ? 0 : Double.parseDouble(value.getAsString().split(" ")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A figure ("points", "distance") summed over the completed trips. */
    static double total(User user, String key) {
        double sum = 0;
        for (JsonObject trip : user.trips) {
            sum += "C".equals(trip.get("status").getAsString()) ? number(trip, key) : 0;
        }
        return sum;
    }

    /** totalpoints, levelid and distance (whole numbers) of the completed trips. */
    JsonObject totals(User user) {
        double points = total(user, "points");
        JsonObject totals = new JsonObject();
        totals.addProperty("totalpoints", (int) points);
        totals.addProperty("levelid", level(points));
        totals.addProperty("distance", (int) total(user, "distance"));
        return totals;
    }

    /** Level 1 below the first threshold, one more per threshold reached, at most 10. */
    int level(double points) {
        int level = 1;
        for (JsonElement threshold : seed.getAsJsonArray("levelThresholds")) {
            if (points >= threshold.getAsDouble() && level < 10) {
                level++;
            }
        }
        return level;
    }

    // ---- campaigns

    JsonObject campaign(String id) {
        for (JsonElement c : seed.getAsJsonArray("campaigns")) {
            if (c.getAsJsonObject().get("campid").getAsString().equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean running(JsonObject campaign) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()).compareTo(campaign.get("endDate").getAsString()) <= 0;
    }

    /**
     * After a trip: each running campaign the user takes part in (type "A": everyone; other types:
     * accepted through campdetails) and has not won yet. It is won ("W") once the kilometres of
     * all completed trips reach its target, otherwise "L".
     */
    JsonArray campaignResults(User user) {
        JsonArray results = new JsonArray();
        double km = total(user, "distance");
        for (JsonElement element : seed.getAsJsonArray("campaigns")) {
            JsonObject c = element.getAsJsonObject();
            String id = c.get("campid").getAsString();
            boolean joined = "A".equals(c.get("camptype").getAsString()) || "ACCEPT".equals(user.campaignReplies.get(id));
            if (!running(c) || !joined || user.wonCampaigns.contains(id)) {
                continue;
            }
            boolean won = km >= c.get("targetKm").getAsDouble();
            if (won) {
                user.wonCampaigns.add(id);
            }
            JsonObject result = new JsonObject();
            result.addProperty("campid", id);
            result.addProperty("camptitle", c.get("camptitle").getAsString());
            result.addProperty("camptype", c.get("camptype").getAsString());
            result.addProperty("winind", won ? "W" : "L");
            results.add(result);
        }
        return results;
    }

    // ---- policies

    /** The seed's policies of an IC: motorpolicyDetails and papolicyDetails (empty for none). */
    JsonObject policies(String ic) {
        JsonObject all = seed.getAsJsonObject("policies");
        JsonObject reply = new JsonObject();
        JsonObject mine = all.has(ic) ? all.getAsJsonObject(ic) : new JsonObject();
        for (String key : new String[]{"motorpolicyDetails", "papolicyDetails"}) {
            reply.add(key, mine.has(key) ? mine.getAsJsonArray(key).deepCopy() : new JsonArray());
        }
        return reply;
    }

    /** A policy in the dashboard's shape: vehicle, agent, days to expiry, renewal and SOS flags. */
    static JsonObject vehicleSummary(JsonObject policy) throws Exception {
        long days = TimeUnit.MILLISECONDS.toDays(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                .parse(policy.get("expiryDate").getAsString()).getTime() - System.currentTimeMillis());
        JsonObject summary = new JsonObject();
        summary.addProperty("vehicle", policy.get("vehicle").getAsString());
        summary.addProperty("agentName", policy.has("agentName") ? policy.get("agentName").getAsString() : "");
        summary.addProperty("expiryDays", String.valueOf(Math.max(days, 0)));
        summary.addProperty("expiryMsg", days < 0 ? "Policy expired" : "Policy expires in " + days + " days");
        summary.addProperty("renewalInd", days <= 30 ? "Y" : "N");
        summary.addProperty("sosApplicable", policy.has("sosApplicable") ? policy.get("sosApplicable").getAsString() : "N");
        return summary;
    }
}
