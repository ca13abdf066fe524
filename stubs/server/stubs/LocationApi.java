package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the location API (https://location.service.example/api/v1/locations/enter/): stores the
 * mid, lat and lon of each position it is sent and answers them as a JSON object.
 */
public final class LocationApi extends StandInServer {
    private static LocationApi instance;

    private final List<JSONObject> positions = new CopyOnWriteArrayList<>();

    private LocationApi() {
        super("location.service.example");
    }

    /** Starts the server once and routes the location API's host to it. */
    public static synchronized LocationApi start() {
        if (instance == null) {
            instance = new LocationApi();
        }
        return instance;
    }

    /** The positions stored so far, oldest first. */
    public List<JSONObject> positions() {
        return positions;
    }

    @Override
    void serve(HttpExchange exchange, String path, byte[] bytes) throws Exception {
        if (!path.equals("/api/v1/locations/enter/")) {
            send(exchange, 404, "{}");
            return;
        }
        JSONObject body = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        JSONObject position = new JSONObject().put("mid", body.opt("mid"))
                .put("lat", body.getDouble("lat")).put("lon", body.getDouble("lon"));
        positions.add(position);
        send(exchange, 200, position.toString());
    }
}
