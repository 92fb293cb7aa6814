/*
 * Sets up server state directly in the Store, skipping HTTP and encryption. Trip tests use it to
 * register a user and give the device a token, to seed trips, and to read back the last stored
 * trip or the open trip. It also changes the minimum app version and drops issued tokens. Every
 * helper except register needs the IC to be registered first.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Test fixture for the trip tests: a user registered on the app's device with a live token, and the trips the server keeps. */
public final class TripsFixture {
    private TripsFixture() {
    }

    public static void register(Server server, String ic, String device) {
        // The user gets only an IC, a device and a name; no password or contact details are set.
        Store.User user = new Store.User();
        user.ic = ic;
        user.deviceId = device;
        user.name = "Ann Tan";
        server.store.users.put(ic, user);
        // An expiry of Long.MAX_VALUE never passes, so the device's access stays valid for the
        // whole test.
        server.store.accessExpiry.put(device, Long.MAX_VALUE);
    }

    public static void addTrip(Server server, String ic, String json) {
        // The JSON is parsed as an object and appended, so it becomes the trip lastTrip returns.
        server.store.users.get(ic).trips.add(JsonParser.parseString(json).getAsJsonObject());
    }

    /** The last trip the server stored for the user (completed or incomplete), or null. */
    public static JsonObject lastTrip(Server server, String ic) {
        Store.User user = server.store.users.get(ic);
        return user.trips.isEmpty() ? null : user.trips.get(user.trips.size() - 1);
    }

    /** The oldest app version the server still serves. */
    public static void requireAppVersion(Server server, String version) {
        // This changes the shared seed object, so the new minimum holds for every later request to
        // this server.
        server.store.seed.addProperty("minAppVersion", version);
    }

    /** What a restart of the server forgets: every token it has issued. */
    public static void forgetTokens(Server server) {
        // Both maps are cleared, so neither the access check nor a refresh can succeed until a new
        // grant.
        server.store.accessExpiry.clear();
        server.store.refreshTokens.clear();
    }

    public static JsonObject openTrip(Server server, String ic) {
        // Returns the user's open trip as it is, without a copy.
        return server.store.users.get(ic).openTrip;
    }
}
