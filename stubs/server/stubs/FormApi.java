package stubs;

import app.common.KeyEncoder;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the form API (https://api.service.example/api/v1/questionForm/): validateCIP looks the
 * health-card id up in stubs/data/health-card-ids.txt; create stores the form under a new uuid, update
 * replaces the form with that uuid (unknown uuid: 404); both answer the whole form with its uuid and
 * classification. A body without ts/key, or whose key is not KeyEncoder.encode("<ts>$" + secret), gets 401.
 *
 * Classification, this stand-in's own rule (not the real service's):
 *   1  an alarm sign: shortness of breath, coughing up blood or side pain (page 2), breathing very bad
 *      (page 3, value 4) or a temperature of 39 °C or more (page 3, value 6 or more);
 *   2  else a symptom of page 1 and a risk: age 60 or more, a disease of page 2, immunosuppressants,
 *      pregnancy, postpartum or breastfeeding;
 *   3  else a symptom of page 1;
 *   4  else (no symptom).
 */
public final class FormApi extends StandInServer {
    private static final String PATH = "/api/v1/questionForm/";
    private static FormApi instance;

    /** The secret keys are checked against; the app signs with "YOUR_API_SECRET". */
    public volatile String secret = "YOUR_API_SECRET";
    private final Set<String> knownIds = new HashSet<>();
    private final Map<String, JSONObject> forms = new ConcurrentHashMap<>();

    private FormApi() throws Exception {
        super("api.service.example");
        for (String line : Files.readAllLines(Paths.get("stubs/data/health-card-ids.txt"))) {
            knownIds.add(line.trim());
        }
    }

    /** Starts the server once and routes the form API's host to it. */
    public static synchronized FormApi start() throws Exception {
        if (instance == null) {
            instance = new FormApi();
        }
        return instance;
    }

    /** The stored form with this uuid, or null. */
    public JSONObject form(String uuid) {
        return forms.get(uuid);
    }

    @Override
    void serve(HttpExchange exchange, String path, byte[] bytes) throws Exception {
        JSONObject body = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        if (!body.has("ts") || !KeyEncoder.encode(body.get("ts") + "$" + secret).equals(body.optString("key"))) {
            send(exchange, 401, "{\"error\":\"unauthorized\"}");
        } else if (path.equals(PATH + "validateCIP/")) {
            send(exchange, 200, new JSONObject().put("found", knownIds.contains(body.optString("cip"))).toString());
        } else if (path.equals(PATH + "create/") || path.equals(PATH + "update/")) {
            JSONObject form = body.getJSONObject("question_form");
            String uuid = path.endsWith("create/") ? UUID.randomUUID().toString() : form.optString("uuid");
            if (!path.endsWith("create/") && !forms.containsKey(uuid)) {
                send(exchange, 404, "{\"error\":\"not found\"}");
                return;
            }
            form.put("uuid", uuid).put("classification", classify(form.optJSONObject("form")));
            forms.put(uuid, form);
            send(exchange, 200, new JSONObject().put("question_form", form).toString());
        } else {
            send(exchange, 404, "{}");
        }
    }

    static int classify(JSONObject form) {
        JSONObject page1 = page(form, "page1"), page2 = page(form, "page2"), page3 = page(form, "page3");
        if (any(page2, "sintoma_dispnea", "sintoma_hemoptisi", "sintoma_dolor_costado")
                || page3.optInt("actual_dificultad_respiratoria") == 4 || page3.optInt("actual_temperatura") >= 6) {
            return 1;
        }
        if (!any(page1, "fiebre", "tos_persistente", "dificultad_respiratoria", "malestar_general")) {
            return 4;
        }
        boolean risk = page2.optInt("edad") >= 60 || any(page2, "enfermedad_diabetes", "enfermedad_cardiovascular",
                "enfermedad_hepatica_cronica", "enfermedad_pulmonar_cronica", "enfermedad_renal_cronica",
                "enfermedad_neuro_cronica", "enfermedad_inmunodeficiencia", "enfermedad_cancer",
                "situacion_medicado_inmunodepresores", "situacion_embarazada", "situacion_postparto", "situacion_lactacia");
        return risk ? 2 : 3;
    }

    private static JSONObject page(JSONObject form, String name) {
        JSONObject page = form == null ? null : form.optJSONObject(name);
        return page == null ? new JSONObject() : page;
    }

    private static boolean any(JSONObject page, String... answers) {
        for (String answer : answers) {
            if (page.optBoolean(answer)) {
                return true;
            }
        }
        return false;
    }
}
