package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Stand-in for Fast Android Networking's listener of a response read as a JSON object.
 */
public interface OkHttpResponseAndJSONObjectRequestListener {

    void onResponse(Response okHttpResponse, JSONObject response);

    void onError(ANError anError);
}
