/*
 * Every forum request goes through call. It builds the URL from the data store's address, attaches
 * and updates the store's session cookie and token, sends an optional JSON body, and parses the
 * whole answer as one JSON object.
 */
package com.wellaren.helper;

import com.wellaren.manager.ForumDataStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * JSON over HTTP to the forum at the address in the app's settings.
 */
public final class ForumApi {
    private ForumApi() {
    }

    /** The outcome of one call: success, the data, or the forum's error message. */
    public static final class ResultWrapper<T> {
        /**
         * True only for status codes below 300.
         */
        public boolean success;
        public T data;
        /**
         * Null unless the answer has a "message" value; a successful answer can carry one too.
         */
        public String error;
    }

    /**
     * Sends one request with the store's session cookie and token; a session cookie that the forum
     * sets is kept in the store. The data is the forum's JSON answer, also on failure.
     */
    public static ResultWrapper<JSONObject> call(ForumDataStore store, String method, String path, JSONObject body) throws IOException, JSONException {
        // path is appended as it is, so it must start with / and carry any query already encoded.
        HttpURLConnection connection = (HttpURLConnection) new URL(store.address() + path).openConnection();
        connection.setRequestMethod(method);
        if (store.sessionCookie != null) {
            connection.setRequestProperty("Cookie", store.sessionCookie);
        }
        if (store.sessionToken != null) {
            connection.setRequestProperty("X-Forum-Token", store.sessionToken);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        // getResponseCode sends the request and waits for the answer.
        int code = connection.getResponseCode();
        String cookie = connection.getHeaderField("Set-Cookie");
        if (cookie != null) {
            // Only the name=value part is kept: "sid=abc; Path=/; HttpOnly" becomes "sid=abc", the
            // form the next request's Cookie header needs.
            store.sessionCookie = cookie.split(";")[0];
        }
        // Codes from 400 up are read from the error stream; 3xx codes still read the normal stream
        // but count as failures.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ResultWrapper<JSONObject> result = new ResultWrapper<JSONObject>();
            // The \A delimiter makes next() return the whole body in one piece.
            result.data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            result.success = code < 300;
            result.error = result.data.optString("message", null);
            return result;
        } finally {
            connection.disconnect();
        }
    }
}
