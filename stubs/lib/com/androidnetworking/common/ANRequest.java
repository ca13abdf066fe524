package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Fast Android Networking's ANRequest: posts the JSON body over HttpURLConnection off the
 * main thread and calls the listener back on the main thread. A status of 400 or more gives onError with
 * that status and the body; an I/O failure, or a body that is not a JSON object, gives code 0.
 */
public class ANRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String url;
    private final JSONObject body;

    ANRequest(PostRequestBuilder builder) {
        this.url = builder.url;
        this.body = builder.body;
    }

    public void getAsOkHttpResponseAndJSONObject(final OkHttpResponseAndJSONObjectRequestListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Response response = null;
            JSONObject json = null;
            ANError error;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write((body == null ? "" : body.toString()).getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                String text = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
                // The Response handed to onResponse carries only the request, protocol, status and
                // message, with no headers or body, unlike the library's, which is the OkHttp
                // response itself.
                response = new Response.Builder().request(new Request.Builder().url(url).build())
                        .protocol(Protocol.HTTP_1_1).code(code).message(String.valueOf(connection.getResponseMessage())).build();
                if (code >= 400) {
                    error = new ANError(code, text, "responseFromServerError", null);
                } else {
                    json = new JSONObject(text);
                    error = null;
                }
            } catch (IOException e) {
                error = new ANError(0, null, "connectionError", e);
            } catch (JSONException e) {
                error = new ANError(0, null, "parseError", e);
            }
            final Response okHttpResponse = response;
            final JSONObject result = json;
            final ANError anError = error;
            mainHandler.post(() -> {
                if (anError != null) {
                    listener.onError(anError);
                } else {
                    listener.onResponse(okHttpResponse, result);
                }
            });
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private JSONObject body;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            this.body = jsonObject;
            return this;
        }

        /** The stand-in keeps no cache, so there is nothing to turn off. */
        public PostRequestBuilder doNotCacheResponse() {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
