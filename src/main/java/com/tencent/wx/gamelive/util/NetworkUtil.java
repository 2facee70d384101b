/*
 * Sends POST requests to one base address, which is read from a system property on each call, so a
 * change takes effect on the next request. post is the blocking core and throws on any failure.
 * checkUserLiveStatus wraps it on a new thread and turns its result or exception into one
 * NetworkCallback call.
 */
package com.tencent.wx.gamelive.util;

import com.tencent.mars.ilink.xlog.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the live backend. Its base address is the system property {@value #SERVER_PROPERTY}
 * (default {@value #DEFAULT_SERVER}).
 */
public class NetworkUtil {
    private static final String TAG = "WXGameLive.NetworkUtil";
    public static final String SERVER_PROPERTY = "wxgamelive.server";
    private static final String DEFAULT_SERVER = "https://game.weixin.qq.com";
    /**
     * Applied to both connecting and reading, so a stalled server fails a request after about ten
     * seconds per phase.
     */
    private static final int TIMEOUT_MS = 10000;

    /** The answer to one request: the response text, or a failure of the network or the server. */
    public interface NetworkCallback {
        void onFailure();

        void onResponse(String response);
    }

    /** Asks the backend, off the calling thread, whether the user may go live; the callback runs on that thread. */
    public static void checkUserLiveStatus(final NetworkCallback callback, final String userJson, final String deviceInfoJson,
                                           final boolean testEnv, final int fromWeChat) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    JSONObject request = new JSONObject();
                    // The user and device JSON go in as strings, so they arrive escaped: user text
                    // {"openid":"x"} is sent as "user_info":"{\"openid\":\"x\"}".
                    request.put("user_info", userJson);
                    request.put("device_info", deviceInfoJson);
                    request.put("test_env", testEnv);
                    request.put("from_wechat", fromWeChat);
                    response = post("/cgi-bin/gamelive/checkuserlivestatus", request.toString().getBytes(StandardCharsets.UTF_8));
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "checkUserLiveStatus failed: " + e);
                    // Exactly one of onFailure and onResponse runs, and it runs on the worker
                    // thread, so callers that touch views must switch threads.
                    callback.onFailure();
                    return;
                }
                callback.onResponse(response);
            }
        }, "WXGameLive-network").start();
    }

    /** Posts body to the backend path (with its query) and returns the answer; an HTTP error status throws. */
    public static String post(String pathAndQuery, byte[] body) throws IOException {
        URL url = new URL(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + pathAndQuery);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The body length is known, so the body is streamed with a Content-Length header
            // instead of being buffered.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // Only 200 counts as success. Any other status, even another 2xx, throws, and so leads
            // to onFailure or to the log day being kept for a retry.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + pathAndQuery);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the response declares.
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including the throws above.
            connection.disconnect();
        }
    }
}
