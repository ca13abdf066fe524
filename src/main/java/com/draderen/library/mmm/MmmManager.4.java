package com.draderen.library.mmm;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.draderen.library.lottusse.UpdateListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class MmmManager implements UpdateListener, com.google.android.gms.common.api.d_2.b_2, com.google.android.gms.common.api.d_2.c_2, com.google.android.gms.location.f_2 {

    public enum GeofenceAction {
        NONE,
        ADD,
        REMOVE,
        REMOVE_THEN_ADD
    }

    List<CampaignListener> checkins = new ArrayList<CampaignListener>();
    private Map<String, String> extras = new HashMap<String, String>();

    /**
     * 604,800,000 ms (1000 × 60 × 60 × 24 × 7), the window in which an identical check-in payload
     * is not resent.
     */
    private static final long WEEK_IN_MILISECONDS = 1000L * 60L * 60L * 24L * 7L;

    Context context = null;

    private boolean registered = false;
    boolean paused = false;
    private boolean active = false;

    private ArrayList<com.google.android.gms.location.b_2> geofenceList;

    private PendingIntent pendingIntent;

    /**
     * Sends the check-in payload to the server. Returns the server's response status,
     * or a negative code when the check-in was skipped or failed.
     */
    int checkin(String token, boolean isValid) {

        HttpURLConnection urlConnection = null;
        ByteArrayInputStream is = null;
        OutputStream out = null;
        InputStream stream = null;
        ByteArrayOutputStream outb = null;

        // Local result codes: -101 means an identical payload was already sent this week, -3 a
        // non-200 reply, -4 an unreadable reply, -5 a timeout, -6 an unknown host or socket error,
        // and -7 any other failure. Any other value is the server's response_status.
        try {
            List<String> paramNames = new ArrayList<String>();
            JSONObject parametersJSON = new JSONObject();

            String fakePackageName = MmmPreferences.getFakePackageName(context);
            String packageName = MmmPreferences.isFakingEnabled(context) && fakePackageName != null ? fakePackageName : context.getPackageName();

            paramNames.add("app");
            parametersJSON.put("app", packageName);

            paramNames.add("mid");
            parametersJSON.put("mid", MmmPreferences.getDeviceId(context));

            paramNames.add("token");
            // An invalid token is still sent and signed, as an empty string.
            parametersJSON.put("token", isValid ? token : "");

            paramNames.add("lat");
            parametersJSON.put("lat", String.valueOf(MmmPreferences.getLocationLatitude(context)));

            paramNames.add("long");
            parametersJSON.put("long", String.valueOf(MmmPreferences.getLocationLongitude(context)));

            paramNames.add("os");
            parametersJSON.put("os", "android");



            String fakeApiKey = MmmPreferences.getFakeApiKey(context);
            String apiKey = MmmPreferences.isFakingEnabled(context) && fakeApiKey != null ? fakeApiKey : MmmPreferences.getApiKey(context);

            // The key is signed over only the fields named in paramNames so far. Fields added
            // after this line are not covered, so moving a put above or below here changes the
            // signature.
            parametersJSON.put("key", buildSignedUrl("v1/endpoints/checkin",parametersJSON,paramNames,apiKey));

            parametersJSON.put("timezone", String.valueOf(MmmPreferences.getTimezone(context)));
            parametersJSON.put("country", MmmPreferences.getCountryCode(context));
            parametersJSON.put("language", MmmPreferences.getLanguageCode(context));
            parametersJSON.put("user_id", MmmPreferences.getUserId(context));
            parametersJSON.put("service", "firebase");
            parametersJSON.put("active", active ? "1" : "0");

            boolean logPositionUpdates = MmmPreferences.isLogUserPositionUpdates(context);
            boolean anonymousLogging = MmmPreferences.isAnonymousLogUserPositionUpdates(context);

            parametersJSON.put("logging", logPositionUpdates ? String.valueOf(1) : String.valueOf(0));

            JSONObject tags = new JSONObject();
            parametersJSON.put("tags", tags);

            Map<String, String> diagnostics = getDiagnostics();

            // Tags was already placed in parametersJSON, so filling it here still reaches the
            // request. Any change in the diagnostics makes the payload differ and defeats the
            // weekly skip.
            for (String key : diagnostics.keySet()) {
                String value = diagnostics.get(key);

                tags.put(key, value);

            }
            // This snapshot is both the body sent and the value compared and stored for the weekly
            // skip.
            String request = parametersJSON.toString();

            String lastSendRequest = MmmPreferences.getLastCheckinJsonString(context);
            long lastSendTimestamp = MmmPreferences.getLastCheckinTimestamp(context);
            long currentTimestamp = System.currentTimeMillis();

            // The same payload was already sent within the last week
            if (lastSendRequest != null) {


                // Both conditions must hold to skip. A changed payload, or the same payload after
                // a full week, is sent again.
                if (lastSendRequest.equals(request) && currentTimestamp - lastSendTimestamp < WEEK_IN_MILISECONDS) {
                    return -101;
                }
            }

            // The anonymous copy goes out before the main request. Its outcome is only posted to
            // the main thread and never changes this method's return value.
            if (anonymousLogging) {
                JSONObject anonymousJson = null;
                HttpURLConnection anonymousConnection = null;
                ByteArrayInputStream anonymousIs = null;
                OutputStream anonymousOut = null;
                InputStream anonymousStream = null;
                ByteArrayOutputStream anonymousOutb = null;

                try {

                    // A copy is made by re-parsing, so the edits below leave parametersJSON and
                    // request untouched.
                    anonymousJson = new JSONObject(parametersJSON.toString());

                    // The logging device id replaces mid before re-signing, so the key matches the
                    // id actually sent.
                    anonymousJson.put("mid", MmmPreferences.getLoggingDeviceId(context));
                    anonymousJson.put("key", buildSignedUrl("v1/endpoints/checkin", anonymousJson, paramNames,apiKey));

                    // These fields are changed after signing because they are outside paramNames.
                    // Logging 2 marks the anonymous copy, against 1 or 0 in the main request.
                    anonymousJson.put("user_id", "");
                    anonymousJson.put("logging", String.valueOf(2));

                    String jsonString = anonymousJson.toString();

                    String urlRoot = "https://data.service.example";

                    // When registered, both the anonymous and main requests go to the same host.
                    if (registered) {
                        urlRoot = "https://stag.service.example";
                    }

                    URL url = new URL(urlRoot + "/v1/endpoints/checkin");
                    anonymousConnection = (HttpURLConnection) url.openConnection();

                    anonymousConnection.setInstanceFollowRedirects(true);
                    anonymousConnection.setConnectTimeout(30000);
                    anonymousConnection.setDoInput(true);
                    anonymousConnection.setDoOutput(true);
                    anonymousConnection.setUseCaches(false);
                    anonymousConnection.setRequestMethod("POST");
                    anonymousConnection.addRequestProperty("Content-Type", "application/json; charset=utf-8");
                    anonymousConnection.setRequestProperty("Connection", "Keep-Alive");

                    // This uses the platform default charset, which on Android is UTF-8, to match
                    // the declared content type.
                    byte[] bytes = jsonString.getBytes();

                    anonymousIs = new ByteArrayInputStream(bytes);

                    anonymousOut = anonymousConnection.getOutputStream();

                    copyStream(anonymousIs, anonymousOut);

                    anonymousOut.flush();

                    anonymousConnection.connect();

                    if (anonymousConnection.getResponseCode() != 200) {
                        new Handler(Looper.getMainLooper()).post(new AnonymousCheckinHttpErrorRunnable(this));
                    } else {
                        anonymousStream = anonymousConnection.getInputStream();

                        anonymousOutb = new ByteArrayOutputStream();

                        copyStream(anonymousStream, anonymousOutb);

                        try {
                            String result = new String(anonymousOutb.toByteArray());
                            int anonymousStatus = new JSONObject(result).getInt("response_status");

                            if (anonymousStatus == 0) {
                                new Handler(Looper.getMainLooper()).post(new AnonymousCheckinSuccessRunnable(this));
                            } else {
                                new Handler(Looper.getMainLooper()).post(new AnonymousCheckinStatusRunnable(this, anonymousStatus));
                            }
                        } catch (Exception e) {
                            new Handler(Looper.getMainLooper()).post(new AnonymousCheckinParseErrorRunnable(this));
                        }
                    }
                } catch (SocketTimeoutException e) {
                    new Handler(Looper.getMainLooper()).post(new AnonymousCheckinTimeoutRunnable(this));
                } catch (UnknownHostException e) {
                    new Handler(Looper.getMainLooper()).post(new AnonymousCheckinUnknownHostRunnable(this));
                } catch (SocketException e) {
                    new Handler(Looper.getMainLooper()).post(new AnonymousCheckinSocketErrorRunnable(this));
                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).post(new AnonymousCheckinErrorRunnable(this));
                }
                finally {
                    // Anonymous resources are released here so that a failure in this block cannot
                    // leak into the main request.
                    closeQuietly(anonymousIs);
                    closeQuietly(anonymousOut);
                    closeQuietly(anonymousStream);
                    closeQuietly(anonymousOutb);
                    disconnectQuietly(anonymousConnection);

                }
            }

            String urlRoot = "https://mmm.service.example";

            if (registered) {
                urlRoot = "https://stag.service.example";
            }

            URL url = new URL(urlRoot + "/v1/endpoints/checkin");
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.addRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");

            byte[] bytes = request.getBytes();

            is = new ByteArrayInputStream(bytes);

            out = urlConnection.getOutputStream();

            copyStream(is, out);

            out.flush();

            urlConnection.connect();

            // The server did not answer with HTTP 200
            if (urlConnection.getResponseCode() != 200) {
                return -3;
            }

            stream = urlConnection.getInputStream();

            outb = new ByteArrayOutputStream();

            copyStream(stream, outb);

            int status;

            try {
                String content = new String(outb.toByteArray());

                status = new JSONObject(content).getInt("response_status");

                // Only a zero status records the payload and time, so a failed or rejected
                // check-in is retried on the next call without the weekly skip.
                if (status == 0) {
                    MmmPreferences.setLastCheckinJsonString(context, request);
                    MmmPreferences.setLastCheckinTimestamp(context, currentTimestamp);
                }
            } catch (Exception e) {
                // The response could not be parsed
                status = -4;
            }

            return status;
        } catch (SocketTimeoutException e) {
            return -5;
        } catch (UnknownHostException e) {
            return -6;
        } catch (SocketException e) {
            return -6;
        } catch (Exception e) {
            Log.e("MMM_LIBRARY", "mmmCheckin", e);
            return -7;
        } finally {
            closeQuietly(is);
            closeQuietly(out);
            closeQuietly(stream);
            closeQuietly(outb);
            disconnectQuietly(urlConnection);
        }
    }
}
