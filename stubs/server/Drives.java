/*
 * Installs the driving handlers in server.endpoints; savedrivepoints is the one with state, kept
 * in each user's openTrip. A status "S" opens a trip with the current store.nextTripId and then
 * advances it; with isforcestart "Y" it first files any open trip into history as "IC". A later
 * upload naming that id closes the trip and keeps the stored start time, turning any status but
 * "C" into "IC" with 0 points. A tripid of 0 or empty means offline trips, filed as "C" unless
 * their histripid and starttime match a stored trip. Each filed trip gets its levelid from the
 * points total after it was added, and tripdetails lists only "C" trips, newest first. older
 * compares dotted versions part by part as numbers, with missing or non-numeric parts as 0: "1.10"
 * is not older than "1.9", while "2.0" is older than "2.0.1".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The backend replacement's driving calls: save drive points (trip start, finish, forced start,
 * offline upload), trip history, driver details (dashboard and claims menu), campaign redeem and
 * accept/reject, and the NPS rating.
 */
final class Drives {
    static final String[] TRIP_KEYS = {"tripid", "levelid", "starttime", "endtime", "startlocation", "endlocation",
            "status", "distance", "maxspeed", "averagespeed", "points", "bonuspoints", "overallrunningtime", "idletme",
            "rapidacccount", "hardbrakecount", "distractioncount", "penalty", "actualpoints", "actualbonuspoints"};

    private Drives() {
    }

    static void register(Server server) {
        Store store = server.store;

        // "S": R006 {tripid, levelid, bonuspoints, totalpoints}, or E008 while a trip is open
        // unless isforcestart is "Y" (the open trip then ends as incomplete). "C"/"IC" with the
        // server's tripid: R000 {campaigndetails, tripid, totalpoints, levelid, distance}; E036
        // when that trip is not the open one. "C" with tripid 0: trips recorded offline, stored
        // as completed (once). E001 without trips; E034.
        server.endpoints.put("savedrivepoints", call -> {
            JsonArray trips = call.body.has("tripdetails") ? call.body.getAsJsonArray("tripdetails") : new JsonArray();
            if (trips.size() == 0) {
                return server.reply("E001", "No trip details were sent.", null);
            }
            JsonObject first = trips.get(0).getAsJsonObject();
            Store.User user = call.user(text(first, "icNo"));
            if ("S".equals(text(first, "status"))) {
                JsonObject open = user.openTrip;
                if (open != null && !"Y".equals(text(first, "isforcestart"))) {
                    return server.reply("E008", "A trip started at " + text(open, "starttime") + " has not ended. Do you want to start a new trip?", null);
                }
                if (open != null) {
                    open.addProperty("status", "IC");
                    user.trips.add(open);
                }
                user.openTrip = copy(first);
                user.openTrip.addProperty("tripid", String.valueOf(store.nextTripId++));
                JsonObject data = store.totals(user);
                data.add("tripid", user.openTrip.get("tripid"));
                data.add("bonuspoints", store.seed.get("levelUpBonus"));
                return server.reply("R006", "Your trip has started. Drive safe!", data);
            }
            String lastId = "";
            for (JsonElement element : trips) {
                JsonObject sent = element.getAsJsonObject();
                String tripId = text(sent, "tripid");
                JsonObject trip;
                if (tripId.isEmpty() || "0".equals(tripId)) {
                    if (recorded(user, sent)) {
                        continue;
                    }
                    trip = copy(sent);
                    trip.addProperty("tripid", String.valueOf(store.nextTripId++));
                    trip.addProperty("status", "C");
                } else {
                    if (user.openTrip == null || !user.openTrip.get("tripid").getAsString().equals(tripId)) {
                        return server.reply("E036", "This trip has already ended or was replaced by a newer trip.", null);
                    }
                    trip = copy(sent);
                    trip.addProperty("tripid", tripId);
                    trip.addProperty("starttime", user.openTrip.get("starttime").getAsString());
                    user.openTrip = null;
                    if (!"C".equals(text(sent, "status"))) {
                        trip.addProperty("status", "IC");
                        trip.addProperty("points", "0");
                    }
                }
                user.trips.add(trip);
                trip.addProperty("levelid", String.valueOf(store.level(Store.total(user, "points"))));
                lastId = trip.get("tripid").getAsString();
            }
            JsonObject data = store.totals(user);
            data.add("campaigndetails", store.campaignResults(user));
            data.addProperty("tripid", lastId);
            return server.reply("R000", "Your trip has been saved. You now have " + data.get("totalpoints") + " points at level "
                    + data.get("levelid") + ".", data);
        });

        // R000 {tripDetails: [...]}: the completed trips, newest first; E034.
        server.endpoints.put("tripdetails", call -> {
            Store.User user = call.user(call.field("icNo"));
            JsonArray list = new JsonArray();
            for (int i = user.trips.size() - 1; i >= 0; i--) {
                JsonObject trip = new JsonObject();
                for (String key : TRIP_KEYS) {
                    trip.addProperty(key, text(user.trips.get(i), key));
                }
                if ("C".equals(text(trip, "status"))) {
                    list.add(trip);
                }
            }
            JsonObject data = new JsonObject();
            data.add("tripDetails", list);
            return server.reply("R000", list.size() + " trips", data);
        });

        // R000 {name, tripDetails{totalpoints, levelid, distance}, motorpolicyDetails,
        // papolicyDetails}; R013 when appVersion is older than seed minAppVersion; E034.
        server.endpoints.put("loaddetails", call -> {
            Store.User user = call.user(call.ic("userName"));
            if (older(call.field("appVersion"), store.seed.get("minAppVersion").getAsString())) {
                return server.reply("R013", "A new version of the app is available. Please update to continue.", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("name", user.name);
            data.add("tripDetails", store.totals(user));
            JsonObject policies = store.policies(user.ic);
            for (String key : new String[]{"motorpolicyDetails", "papolicyDetails"}) {
                JsonArray vehicles = new JsonArray();
                for (JsonElement policy : policies.getAsJsonArray(key)) {
                    vehicles.add(Store.vehicleSummary(policy.getAsJsonObject()));
                }
                data.add(key, vehicles);
            }
            return server.reply("R000", "Success", data);
        });

        // R000 redeemed; E025 not won (or unknown); E026 campaign ended; E032 already redeemed; E034.
        server.endpoints.put("redeem", call -> {
            Store.User user = call.user(call.field("ic"));
            String id = call.field("campaignid");
            JsonObject campaign = store.campaign(id);
            if (campaign == null || !user.wonCampaigns.contains(id)) {
                return server.reply("E025", "You are not a winner of this campaign.", null);
            }
            if (user.redeemedCampaigns.contains(id)) {
                return server.reply("E032", "This reward has already been redeemed.", null);
            }
            if (!Store.running(campaign)) {
                return server.reply("E026", "This campaign has ended.", null);
            }
            user.redeemedCampaigns.add(id);
            return server.reply("R000", "Your reward for " + campaign.get("camptitle").getAsString() + " has been redeemed.", null);
        });

        // R000 recorded; E038 no such running opt-in campaign; E039 already answered; E034.
        server.endpoints.put("campdetails", call -> {
            Store.User user = call.user(call.field("ic"));
            String id = call.field("campaignid");
            JsonObject campaign = store.campaign(id);
            if (campaign == null || "A".equals(campaign.get("camptype").getAsString()) || !Store.running(campaign)) {
                return server.reply("E038", "This campaign is no longer available.", null);
            }
            if (user.campaignReplies.containsKey(id)) {
                return server.reply("E039", "You have already answered this campaign.", null);
            }
            user.campaignReplies.put(id, call.field("status").toUpperCase());
            return server.reply("R000", "Thank you for your answer.", null);
        });

        // R000 stored; E040 unknown SOS call or rating outside 1-5; E041 already rated; E034.
        server.endpoints.put("savenpsrating", call -> {
            JsonArray ratings = call.body.has("npsRating") ? call.body.getAsJsonArray("npsRating") : new JsonArray();
            JsonObject rating = ratings.size() > 0 ? ratings.get(0).getAsJsonObject() : new JsonObject();
            Store.User user = call.user(text(rating, "ic"));
            String sosId = call.field("sosid");
            int value = (int) Store.number(rating, "rating");
            boolean known = user.sosCalls.stream().anyMatch(s -> s.get("sosid").getAsString().equals(sosId));
            if (!known || value < 1 || value > 5) {
                return server.reply("E040", "This rating could not be saved.", null);
            }
            if (user.npsRatings.containsKey(sosId)) {
                return server.reply("E041", "You have already rated this service.", null);
            }
            user.npsRatings.put(sosId, value);
            return server.reply("R000", "Thank you for your rating.", null);
        });
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonObject copy(JsonObject sent) {
        JsonObject trip = sent.deepCopy();
        for (String key : TRIP_KEYS) {
            if (!trip.has(key) || trip.get(key).isJsonNull()) {
                trip.addProperty(key, "");
            }
        }
        return trip;
    }

    /** An offline trip already stored (the upload may arrive twice). */
    static boolean recorded(Store.User user, JsonObject sent) {
        for (JsonObject trip : user.trips) {
            if (text(trip, "histripid").equals(text(sent, "histripid")) && text(trip, "starttime").equals(text(sent, "starttime"))) {
                return true;
            }
        }
        return false;
    }

    static boolean older(String version, String minimum) {
        if (version.isEmpty()) {
            return false; // a caller that names no version is not an outdated app
        }
        String[] a = version.split("\\."), b = minimum.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }
}
