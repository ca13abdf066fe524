package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the messaging back end.
 * Check-in (POST https://mmm.service.example/v1/endpoints/checkin): the key must be the lower-case hex
 * SHA-1 of "v1/endpoints/checkin&app=..&mid=..&token=..&lat=..&long=..&os=..&" and the app's API key;
 * then the registration (the body) is kept under its mid and response_status is 0, else -2 (invalid key).
 * Inbox and geofences (GET https://api.push-backend.example/v1/endpoints/inboxandgeofences?mid=..): answers
 * the inbox items and geofence campaigns held for the mid whose "timestamp" (inbox) or "ts" (geofences),
 * in seconds, is after last_inbox_timestamp or last_geofences_timestamp; an item without one is always new.
 */
public final class MmmBackend {
    private static final String[] SIGNED = {"app", "mid", "token", "lat", "long", "os"};
    private static MmmBackend instance;

    /** The API key check-ins are signed with; the app's R.string.mmm_api_key. */
    public volatile String apiKey = "stopcovid19cat";
    private final Map<String, JSONObject> registrations = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> inbox = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> geofences = new ConcurrentHashMap<>();

    private MmmBackend() {
        new Host("mmm.service.example");
        new Host("api.push-backend.example");
    }

    /** Starts the back end once and routes its two hosts to it. */
    public static synchronized MmmBackend start() {
        if (instance == null) {
            instance = new MmmBackend();
        }
        return instance;
    }

    /** The last registration checked in with this mid, or null. */
    public JSONObject registration(String mid) {
        return registrations.get(mid);
    }

    /** Holds an inbox item for the device, with the keys the app reads (id, text_content, timestamp, ...). */
    public void addInboxItem(String mid, JSONObject item) {
        inbox.computeIfAbsent(mid, key -> new CopyOnWriteArrayList<>()).add(item);
    }

    /** Holds a geofence campaign for the device, with the keys the app reads (ci, sm, gf, gt, glat, ...). */
    public void addGeofence(String mid, JSONObject campaign) {
        geofences.computeIfAbsent(mid, key -> new CopyOnWriteArrayList<>()).add(campaign);
    }

    private void serve(HttpExchange exchange, String path, byte[] bytes) throws Exception {
        if (path.equals("/v1/endpoints/checkin")) {
            JSONObject body = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            StringBuilder signed = new StringBuilder("v1/endpoints/checkin&");
            for (String name : SIGNED) {
                signed.append(name).append('=').append(body.getString(name)).append('&');
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signed.append(apiKey).toString().getBytes(StandardCharsets.UTF_8));
            boolean valid = HexFormat.of().formatHex(digest).equals(body.optString("key"));
            if (valid) {
                registrations.put(body.getString("mid"), body);
            }
            StandInServer.send(exchange, 200, new JSONObject().put("response_status", valid ? 0 : -2).toString());
        } else if (path.equals("/v1/endpoints/inboxandgeofences")) {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
            }
            String mid = query.get("mid");
            JSONObject answer = new JSONObject()
                    .put("inbox", newer(inbox.get(mid), "timestamp", query.get("last_inbox_timestamp")))
                    .put("geofences", newer(geofences.get(mid), "ts", query.get("last_geofences_timestamp")));
            StandInServer.send(exchange, 200, answer.toString());
        } else {
            StandInServer.send(exchange, 404, "{}");
        }
    }

    private static JSONArray newer(List<JSONObject> items, String time, String since) {
        JSONArray answer = new JSONArray();
        if (items != null) {
            for (JSONObject item : items) {
                if (item.optDouble(time, Double.POSITIVE_INFINITY) > Double.parseDouble(since)) {
                    answer.put(item);
                }
            }
        }
        return answer;
    }

    private final class Host extends StandInServer {
        Host(String host) {
            super(host);
        }

        @Override
        void serve(HttpExchange exchange, String path, byte[] body) throws Exception {
            MmmBackend.this.serve(exchange, path, body);
        }
    }
}
