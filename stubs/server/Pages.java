/*
 * Builds whole HTML pages with page(), which escapes only the title; the callers assemble each
 * body. Without submit, claimRegister decrypts the q link and splits it on "~", keeping empty
 * parts. It then prefills vehicle, name, phone and email (indexes 1 to 4), showing "NA" as empty;
 * a link that does not decrypt gives an empty form. On submit it stores a claim with reference
 * "CLM" + (1000 + count + 1), so the first is CLM1001. videoStatus reports a waiting video request
 * for a number, and videoLanding removes it, so a request is joined once.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The backend replacement's plain HTML pages (terms and conditions, claim register opened with the
 * app's encrypted "onetouch~vehicle~name~phone~email~channel~time" link, claim status, video
 * landing page) and the video status.
 */
final class Pages {
    private Pages() {
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h2>" + escape(title) + "</h2>" + body + "</body></html>";
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String terms(Server server) {
        StringBuilder body = new StringBuilder("<ol>");
        for (JsonElement paragraph : server.store.seed.getAsJsonArray("terms")) {
            body.append("<li>").append(escape(paragraph.getAsString())).append("</li>");
        }
        return page("Terms and Conditions", body.append("</ol>").toString());
    }

    /** The information pages: the points each level needs, from the seed's thresholds. */
    static String levels(Server server) {
        StringBuilder body = new StringBuilder("<table><tr><th>Level</th><th>Points</th></tr>");
        int level = 1;
        for (JsonElement threshold : server.store.seed.getAsJsonArray("levelThresholds")) {
            body.append("<tr><td>").append(level++).append("</td><td>").append(threshold.getAsInt()).append("</td></tr>");
        }
        return page("Levels", body.append("</table>").toString());
    }

    static final String[] CLAIM_FIELDS = {"source", "vehicle", "name", "phone", "email", "channel", "time"};

    /** GET: the form filled from the link; POST: stores the claim and shows its reference. */
    static String claimRegister(Server server, Map<String, String> form, boolean submit) {
        if (submit) {
            JsonObject claim = new JsonObject();
            for (String key : new String[]{"vehicle", "name", "phone", "email", "description"}) {
                claim.addProperty(key, form.getOrDefault(key, ""));
            }
            claim.addProperty("reference", "CLM" + (1000 + server.store.claims.size() + 1));
            claim.addProperty("status", "Registered");
            claim.addProperty("date", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
            server.store.claims.add(claim);
            return page("Claim Registered", "<p>Your claim for " + escape(claim.get("vehicle").getAsString())
                    + " is registered. Reference: <b>" + claim.get("reference").getAsString() + "</b></p>");
        }
        String[] values = new String[CLAIM_FIELDS.length];
        try {
            String[] parts = server.decrypt(form.getOrDefault("q", "")).split("~", -1);
            System.arraycopy(parts, 0, values, 0, Math.min(parts.length, values.length));
        } catch (Exception e) {
            // an unreadable link leaves the form empty
        }
        StringBuilder body = new StringBuilder("<form method=\"post\" action=\"/claims/register\">");
        for (int i = 1; i <= 4; i++) {
            body.append("<p>").append(CLAIM_FIELDS[i]).append(": <input name=\"").append(CLAIM_FIELDS[i])
                    .append("\" value=\"").append(escape(values[i] == null || "NA".equals(values[i]) ? "" : values[i])).append("\"></p>");
        }
        body.append("<p>What happened: <textarea name=\"description\"></textarea></p>")
                .append("<p><input type=\"submit\" value=\"Register claim\"></p></form>");
        return page("Claim Register", body.toString());
    }

    /** The claims whose reference or vehicle matches the query, or the search form. */
    static String claimStatus(Server server, Map<String, String> form) {
        String key = form.getOrDefault("ref", "").trim();
        StringBuilder body = new StringBuilder("<form method=\"get\" action=\"/claims/status\"><p>Claim reference or vehicle: "
                + "<input name=\"ref\" value=\"" + escape(key) + "\"> <input type=\"submit\" value=\"Check\"></p></form>");
        if (!key.isEmpty()) {
            int found = 0;
            for (JsonObject claim : server.store.claims) {
                if (key.equalsIgnoreCase(claim.get("reference").getAsString()) || key.equalsIgnoreCase(claim.get("vehicle").getAsString())) {
                    body.append("<p>").append(claim.get("reference").getAsString()).append(" (").append(escape(claim.get("vehicle").getAsString()))
                            .append("): ").append(claim.get("status").getAsString()).append(" on ").append(claim.get("date").getAsString()).append("</p>");
                    found++;
                }
            }
            if (found == 0) {
                body.append("<p>No claim found for ").append(escape(key)).append(".</p>");
            }
        }
        return page("Claims Enquiry", body.toString());
    }

    /** Video status of a phone number: "Y" while an agent's video request (opened by SOS) waits. */
    static JsonObject videoStatus(Server server, JsonObject body) {
        String key = server.store.videoRequests.get(body.has("oneTouchNumber") ? body.get("oneTouchNumber").getAsString() : "");
        JsonObject reply = new JsonObject();
        reply.addProperty("videoStreamingInd", key != null ? "Y" : "N");
        reply.addProperty("videoUploadInd", "N");
        reply.addProperty("videoTinyKey", key != null ? key : "");
        return reply;
    }

    /** /video/landing/{phone}/{channel}: joins the agent's waiting video request, which then closes. */
    static String videoLanding(Server server, String phone) {
        String key = server.store.videoRequests.remove(phone);
        return page("Video Call", key == null ? "<p>There is no video request for " + escape(phone) + ".</p>"
                : "<p>Connected to video session " + escape(key) + " for " + escape(phone) + ". An agent will join shortly.</p>");
    }
}
