package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The backend replacement's policy and service calls: policy details, named drivers, SOS, and the
 * workshop, branch and EV charging station lists.
 */
final class Services {
    private Services() {
    }

    static void register(Server server) {
        Store store = server.store;

        // R000 {motorpolicyDetails, papolicyDetails} of the IC; E034.
        server.endpoints.put("policydetails", call -> {
            Store.User user = call.user(call.ic("userName"));
            JsonObject data = store.policies(user.ic);
            int count = data.getAsJsonArray("motorpolicyDetails").size() + data.getAsJsonArray("papolicyDetails").size();
            return server.reply("R000", count + " policies", data);
        });

        // add (the whole list): R001 saved; E004 an empty number or more than maxNamedDrivers.
        // delete: R000 removed; E005 not on the list. E034.
        server.endpoints.put("namedrivers", call -> {
            Store.User user = call.user(call.ic("userName"));
            JsonArray drivers = call.body.has("namedDrivers") ? call.body.getAsJsonArray("namedDrivers") : new JsonArray();
            if ("delete".equals(call.field("action"))) {
                String vehicle = drivers.size() > 0 ? Drives.text(drivers.get(0).getAsJsonObject(), "vehicle").trim().toUpperCase() : "";
                if (!user.namedDrivers.remove(vehicle)) {
                    return server.reply("E005", "This vehicle is not on your named driver list.", null);
                }
                return server.reply("R000", "The named driver for " + vehicle + " has been removed.", null);
            }
            int max = store.seed.get("maxNamedDrivers").getAsInt();
            if (drivers.size() > max) {
                return server.reply("E004", "You can add at most " + max + " named drivers.", null);
            }
            java.util.List<String> list = new java.util.ArrayList<>();
            for (JsonElement driver : drivers) {
                String vehicle = Drives.text(driver.getAsJsonObject(), "vehicle").trim().toUpperCase();
                if (vehicle.isEmpty()) {
                    return server.reply("E004", "Please enter the vehicle registration number.", null);
                }
                if (!list.contains(vehicle)) {
                    list.add(vehicle);
                }
            }
            user.namedDrivers.clear();
            user.namedDrivers.addAll(list);
            return server.reply("R001", list.size() + " named drivers saved.", null);
        });

        // R000 {sosid, vehicle, agentName} when the vehicle has an SOS-covered policy of the IC;
        // E009 otherwise; E034. A saved call opens the agent's video request for the user's phone
        // and pushes the NPS survey (sosid) the app rates through savenpsrating.
        server.endpoints.put("savesosdetails", call -> {
            Store.User user = call.user(call.field("ic"));
            String vehicle = call.field("vehicle");
            JsonObject policy = null;
            for (JsonElement element : store.policies(user.ic).getAsJsonArray("motorpolicyDetails")) {
                JsonObject p = element.getAsJsonObject();
                if (p.get("vehicle").getAsString().equalsIgnoreCase(vehicle) && "Y".equals(Drives.text(p, "sosApplicable"))) {
                    policy = p;
                }
            }
            if (policy == null) {
                return server.reply("E009", "Vehicle " + vehicle + " has no policy with SOS assistance.", null);
            }
            JsonObject sos = new JsonObject();
            sos.addProperty("sosid", "SOS" + store.nextSosId++);
            sos.addProperty("vehicle", vehicle);
            sos.addProperty("agentName", Drives.text(policy, "agentName"));
            sos.addProperty("address", call.field("address"));
            sos.addProperty("lat", call.field("lat"));
            sos.addProperty("long", call.field("long"));
            sos.addProperty("time", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
            user.sosCalls.add(sos);
            store.videoRequests.put(user.mobileNo, sos.get("sosid").getAsString().toLowerCase());
            JsonObject push = new JsonObject();
            push.addProperty("pushnotificationid", "3");
            push.addProperty("sosid", sos.get("sosid").getAsString());
            push.addProperty("title", "How did we do?");
            push.addProperty("message", "Please rate our help with your SOS call for " + vehicle + ".");
            store.push(user, push);
            JsonObject data = new JsonObject();
            for (String key : new String[]{"sosid", "vehicle", "agentName"}) {
                data.add(key, sos.get(key));
            }
            return server.reply("R000", "Your SOS call for " + vehicle + " has been received. "
                    + Drives.text(policy, "agentName") + " will call you shortly.", data);
        });

        // R000 {"workshops"|"branches"|"EVs": [...]} from the seed.
        list(server, "workshopdetails", "workshops", "workshops");
        list(server, "branchdetails", "branches", "branches");
        list(server, "evdetails", "evStations", "EVs");
    }

    static void list(Server server, String endpoint, String seedKey, String replyKey) {
        server.endpoints.put(endpoint, call -> {
            JsonArray items = server.store.seed.getAsJsonArray(seedKey);
            JsonObject data = new JsonObject();
            data.add(replyKey, items.deepCopy());
            return server.reply("R000", items.size() + " " + replyKey, data);
        });
    }
}
