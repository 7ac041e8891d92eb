/*
 * Runs HTTP GET and POST calls on a shared pool of eight worker threads and reports each result to
 * a ResponseCallback. Both methods return at once. The request, the read of the whole body into
 * memory and the JSON parse happen later on a worker, so callbacks run on that worker and not on
 * the calling thread. A body that parses as a JSON object with a numeric "code" and keys "msg" and
 * "data" goes to onFinish. A bad URL, a network or read failure, a JSON error and, for POST, any
 * status other than 200 go to onError. A null callback is allowed and silences the result.
 */
package com.evtelin.Util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestSender {
    /**
     * Connect timeout in milliseconds (10 s), read only by sendGetRequest; sendPostRequest sets
     * its own values.
     */
    private static int connectTimeout = 10000;
    /**
     * Read timeout of 8 s for GET. A longer stall raises SocketTimeoutException, an IOException
     * subclass, so the GET path reports it through its IOException handler.
     */
    private static int readTimeout = 8000;
    private static ExecutorService executor;

    static {
        // Newly created fixed pools use an unbounded queue, so a ninth concurrent request waits
        // for a free worker instead of failing.
        executor = Executors.newFixedThreadPool(8);
    }

    /**
     * Sends a GET asynchronously; params is not sent.
     */
    public static void sendGetRequest(final String address, final JSONObject params, final ResponseCallback callback) {
        // The Thread object serves only as a Runnable here: it is never started, and its run
        // executes on a pool worker.
        executor.submit(new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                try {
                    URL url = new URL(address);
                    httpURLConnection = (HttpURLConnection) url.openConnection();

                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setConnectTimeout(HttpRequestSender.connectTimeout);
                    httpURLConnection.setReadTimeout(HttpRequestSender.readTimeout);

                    int code = httpURLConnection.getResponseCode();

                    // For a status of 400 or above, HttpURLConnection.getInputStream throws an
                    // IOException, so such replies reach onError rather than onFinish.
                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                    byte[] bytes = new byte[1024];
                    // Copies the body up to 1024 bytes per read until read returns -1 at end of
                    // stream; the whole body is held in memory before parsing.
                    for (int len = bufferedInputStream.read(bytes); len != -1; len = bufferedInputStream.read(bytes)) {
                        outputStream.write(bytes, 0, len);
                    }

                    bufferedInputStream.close();
                    inputStream.close();

                    // Decodes the bytes with the platform default charset.
                    String response = outputStream.toString();

                    try {
                        // A body that is not a JSON object, or that lacks any of the three keys,
                        // throws JSONException here and is routed to onError instead of onFinish.
                        JSONObject jsonObject = new JSONObject(response);
                        int resultCode = jsonObject.getInt("code");
                        String resultMsg = jsonObject.getString("msg");
                        String resultData = jsonObject.getString("data");
                        if (callback != null) {
                            callback.onFinish(resultCode, resultMsg, resultData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                } catch (MalformedURLException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                } finally {
                    // Runs on every path; the null check covers a failure before openConnection
                    // returned.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        }));
    }

    /**
     * Posts params as JSON text asynchronously; a 200 response goes to onFinish, any other to
     * onError.
     */
    public static void sendPostRequest(final String address, final JSONObject params, final ResponseCallback callback) {
        executor.submit(new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedInputStream bufferedInputStream = null;
                HttpURLConnection httpURLConnection = null;
                try {
                    httpURLConnection = (HttpURLConnection) new URL(address).openConnection();

                    httpURLConnection.setRequestProperty("contentType", "utf-8");
                    httpURLConnection.setRequestProperty("Content-Type", "text/xml");
                    httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                    httpURLConnection.setRequestMethod("POST");
                    // POST uses its own 20 s connect and 30 s read timeouts, not the class fields.
                    httpURLConnection.setConnectTimeout(20000);
                    httpURLConnection.setReadTimeout(30000);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    System.getProperties().list(System.out);

                    // params must be non-null; its compact JSON text, encoded with the default
                    // charset, is the entire request body.
                    byte[] data = params.toString().getBytes();
                    DataOutputStream out = new DataOutputStream(httpURLConnection.getOutputStream());
                    out.write(data);
                    out.flush();
                    out.close();

                    // Only status 200 counts as success; a 201 or 204, for example, goes to the
                    // else branch and then to onError.
                    if (httpURLConnection.getResponseCode() == 200) {
                        InputStream inputStream = httpURLConnection.getInputStream();
                        bufferedInputStream = new BufferedInputStream(inputStream);
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] bytes = new byte[1024];
                        for (int len = bufferedInputStream.read(bytes); len != -1; len = bufferedInputStream.read(bytes)) {
                            outputStream.write(bytes, 0, len);
                        }
                        inputStream.close();
                        bufferedInputStream.close();
                        String response = outputStream.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int resultCode = jsonObject.getInt("code");
                            String resultMsg = jsonObject.getString("msg");
                            String resultData = jsonObject.getString("data");
                            if (callback != null) {
                                callback.onFinish(resultCode, resultMsg, resultData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    } else {
                        // A second getResponseCode call returns the status already received
                        // without sending the request again.
                        Log.e("22222222222", "请求失败httpURLConnection.getResponseCode() =" + httpURLConnection.getResponseCode());
                        if (callback != null) {
                            // The status is wrapped in an IOException message, e.g. "HTTP 500", so
                            // callers see a non-200 reply through the same onError as network
                            // failures.
                            callback.onError(new IOException("HTTP " + httpURLConnection.getResponseCode()));
                        }
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e);
                    }
                } catch (MalformedURLException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                } finally {
                    // Always release the connection and the response stream, also when rethrowing.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    if (bufferedInputStream != null) {
                        try {
                            bufferedInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }));
    }
}
