/*
 * Installs the account handlers in server.endpoints, each a lambda from a call to a JSON reply,
 * all sharing the Store's users map keyed by IC and its seed. Signup creates or overwrites a user
 * and binds them to the calling device, clearing any OTP; for a new IC only, it also queues one
 * push per running campaign whose camptype is not "A". forgotpassword stores a fresh six-digit OTP
 * that changepassword needs and then clears, so each OTP works once. checkPassword refuses by
 * throwing Server.Refusal rather than returning a reply, so signup and changepassword stop before
 * changing anything when the length rule fails. login and deregister compare the stored password
 * with server.plainOf of the sent one, while updateuser compares the sent field as it is.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * The backend replacement's account calls: basic data (key material), signup validate, signup,
 * login, forgot password (OTP), change password, user info, update user and deregister.
 */
final class Accounts {
    static final String ELSEWHERE = "This IC number is registered on another device. Do you want to register it on this device?";

    private Accounts() {
    }

    static void register(Server server) {
        Store store = server.store;

        // Base64 of plain JSON (not encrypted): the key material and the password rules.
        server.endpoints.put("basicdata", call -> {
            JsonObject data = store.seed.getAsJsonObject("keys").deepCopy();
            store.seed.getAsJsonObject("passwordRules").entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "R000");
            reply.addProperty("message", "Success");
            reply.addProperty("data", Base64.getEncoder().encodeToString(data.toString().getBytes(StandardCharsets.UTF_8)));
            return reply;
        });

        // R000 (registered on this device, with the user's details), E011 (registered on another
        // device), E010 (not registered: the app asks for the full form); R013 when appVersion is
        // older than seed minAppVersion.
        server.endpoints.put("signupvalidate", call -> {
            if (Drives.older(call.field("appVersion"), store.seed.get("minAppVersion").getAsString())) {
                return server.reply("R013", "A new version of the app is available. Please update to continue.", null);
            }
            Store.User user = store.users.get(call.field("ic"));
            if (user == null) {
                return server.reply("E010", "This IC number is not registered yet. Please fill in your details to register.", null);
            }
            if (!user.deviceId.equals(call.deviceId())) {
                return server.reply("E011", ELSEWHERE, null);
            }
            return server.reply("R000", "Welcome back, " + user.name + ". Please log in.", profile(user));
        });

        // R000 registered; E011 when the IC is on another device and isForceRegister is not "Y";
        // E001 when a field is missing; E002 when the password breaks the length rule.
        server.endpoints.put("signup", call -> {
            for (String key : new String[]{"ic", "name", "mobileNo", "email", "password"}) {
                if (call.field(key).trim().isEmpty()) {
                    return server.reply("E001", "Please enter " + key, null);
                }
            }
            checkPassword(store, call.field("password"));
            Store.User user = store.users.get(call.field("ic"));
            if (user != null && !user.deviceId.equals(call.deviceId()) && !"Y".equals(call.field("isForceRegister"))) {
                return server.reply("E011", ELSEWHERE, null);
            }
            boolean isNew = user == null;
            if (isNew) {
                user = new Store.User();
                user.ic = call.field("ic");
                store.users.put(user.ic, user);
            }
            user.password = call.field("password");
            user.deviceId = call.deviceId();
            user.bioInd = call.field("bioInd");
            user.otp = null;
            updateProfile(call, user);
            if (isNew) {
                // invitations to the campaigns a user opts in to (answered through campdetails)
                for (JsonElement element : store.seed.getAsJsonArray("campaigns")) {
                    JsonObject campaign = element.getAsJsonObject();
                    if (!"A".equals(campaign.get("camptype").getAsString()) && Store.running(campaign)) {
                        JsonObject push = new JsonObject();
                        push.addProperty("pushnotificationid", "2");
                        push.addProperty("campaignid", campaign.get("campid").getAsString());
                        push.addProperty("title", campaign.get("camptitle").getAsString());
                        push.addProperty("message", "Join " + campaign.get("camptitle").getAsString() + ": drive "
                                + campaign.get("targetKm").getAsString() + " km to win.");
                        store.push(user, push);
                    }
                }
            }
            return server.reply("R000", "Registration successful. Please log in with your IC number and password.", null);
        });

        // Success: status encrypt("R000-" + Identity). E034 when not registered on this device,
        // E003 on a wrong password.
        server.endpoints.put("login", call -> {
            Store.User user = call.user(call.ic("userName"));
            if (!user.password.equals(server.plainOf(call.field("password")))) {
                return server.reply("E003", "Invalid IC number or password.", null);
            }
            JsonObject reply = server.reply("R000", "Login successful", null);
            reply.addProperty("status", server.encrypt("R000-" + call.field("Identity")));
            return reply;
        });

        // R002 with a new OTP (printed here, as the real backend would send it by SMS); E034.
        server.endpoints.put("forgotpassword", call -> {
            Store.User user = call.user(call.ic("userName"));
            user.otp = String.format("%06d", new SecureRandom().nextInt(1000000));
            System.out.println("server: SMS to " + user.mobileNo + ": your OTP for IC " + user.ic + " is " + user.otp);
            String phone = user.mobileNo;
            return server.reply("R002", "An OTP has been sent to your mobile number ending "
                    + phone.substring(Math.max(0, phone.length() - 4)) + ".", null);
        });

        // R000 with the right OTP; E007 wrong or no OTP; E002 password length; E034.
        server.endpoints.put("changepassword", call -> {
            Store.User user = call.user(call.field("ic"));
            if (user.otp == null || !user.otp.equals(call.field("otp"))) {
                return server.reply("E007", "Invalid OTP. Please check the OTP sent to your mobile number.", null);
            }
            checkPassword(store, call.field("newPassword"));
            user.password = call.field("newPassword");
            user.otp = null;
            return server.reply("R000", "Your password has been changed. Please log in with the new password.", null);
        });

        // "200" with encrypt("ic|password|name|mobileNo|email"); E034.
        server.endpoints.put("userinfo", call -> {
            Store.User user = call.user(call.ic("userName"));
            JsonObject reply = server.reply("200", "Success", null);
            reply.addProperty("data", server.encrypt(String.join("|", user.ic, user.password, user.name, user.mobileNo, user.email)));
            return reply;
        });

        // R000 profile saved; E003 wrong password; E034.
        server.endpoints.put("updateuser", call -> {
            Store.User user = call.user(call.field("ic"));
            if (!user.password.equals(call.field("password"))) {
                return server.reply("E003", "Your password has changed. Please log in again.", null);
            }
            updateProfile(call, user);
            user.bioInd = call.field("bioInd");
            return server.reply("R000", "Your profile has been updated.", null);
        });

        // E042 when removed (the app's success code); E003 wrong password; E034.
        server.endpoints.put("deregister", call -> {
            Store.User user = call.user(call.ic("userName"));
            if (!user.password.equals(server.plainOf(call.field("password")))) {
                return server.reply("E003", "Invalid password. The account was not removed.", null);
            }
            store.users.remove(user.ic);
            return server.reply("E042", "Your account has been removed.", null);
        });
    }

    /** E002 with the rule's message when the password's length breaks the seed's rule. */
    static void checkPassword(Store store, String password) {
        JsonObject rules = store.seed.getAsJsonObject("passwordRules");
        if (password.length() < rules.get("minPasswordLength").getAsInt() || password.length() > rules.get("maxPasswordLength").getAsInt()) {
            throw new Server.Refusal("E002", rules.get("regPasswordMsg").getAsString());
        }
    }

    static void updateProfile(Server.Call call, Store.User user) {
        if (!call.field("contactType").isEmpty()) {
            user.contactType = call.field("contactType");
        }
        user.name = call.field("name");
        user.mobileNo = call.field("mobileNo");
        user.email = call.field("email");
    }

    static JsonObject profile(Store.User user) {
        JsonObject data = new JsonObject();
        data.addProperty("ic", user.ic);
        data.addProperty("name", user.name);
        data.addProperty("mobileNo", user.mobileNo);
        data.addProperty("email", user.email);
        data.addProperty("contactType", user.contactType == null ? "I" : user.contactType);
        return data;
    }
}
