/*
 * Runs HTTP requests as tasks on a shared pool of eight threads and reports each outcome through a
 * ResponseHandler, so callbacks run on a pool thread rather than the caller's thread. A GET puts
 * the URL-encoded params in the query string built by paramsGet, and the map-based POST sends a
 * form string built by getRequestData as its body. Both call response() with the HTTP status, or
 * with an empty body and a negative code: -1000 for a timeout, -1001 for a bad URL, -1002 for any
 * other I/O failure. The JSON POST instead parses the reply and calls callbackSuccess or
 * callbackError.
 */
package com.pridanix.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求的工具类
 */
public class HttpUtil {

    /**
     * Both timeouts are in milliseconds and are static and non-final, so a change applies to every
     * request opened afterwards; the read timeout limits each wait for data, not the whole
     * transfer.
     */
    private static int readTimeout = 10000;
    private static int connectTimeout = 20000;

    /**
     * Each request is one task here; with eight threads busy, further requests wait in the pool's
     * unbounded queue rather than failing.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(8);

    /**
     * Reports a local failure with an empty body and one of the negative codes, so callers can
     * tell it apart from a real HTTP status; with a null handler the failure is dropped.
     */
    private static void notifyError(final ResponseHandler handle, final int code, final String message) {

        if (handle != null) {
            handle.response("", code, message);
        }
    }

    //params从Map集合中转化为字符串
    public static StringBuffer getRequestData(Map<String, Object> params, String encode) {

        // Joins key=value pairs with '&' in the map's iteration order, URL-encoding only the
        // values in the given charset; e.g. {a=1, b="x y"} gives "a=1&b=x+y".
        StringBuffer stringBuffer = new StringBuffer();        //存储拼接后的请求参数

        try {
            // A null params map throws here and lands in the catch, so the caller gets an empty
            // buffer; a null value is sent as "null", as the sign reads it.
            for (Map.Entry<String, Object> entry : params.entrySet()) {

                stringBuffer.append(entry.getKey())

                        .append("=")

                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), encode))

                        .append("&");
            }

            // Removes the trailing '&'. With an empty map nothing was appended, so the index is -1
            // and the exception is caught below, which leaves an empty buffer.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        } catch (Exception e) {

            // An unknown charset name also ends up here, leaving whatever was appended before the
            // failure, including a dangling "key=".
            e.printStackTrace();
        }

        return stringBuffer;
    }


    //get请求， 将参数串接在url后面
    public synchronized static String paramsGet(Map<String, Object> params, String baseURL) {
        // With no params the GET goes to the base URL as it is.
        if (params == null || params.size() <= 0) {
            return baseURL;
        }

        // With a non-empty params map, an empty base URL returns null rather than a query-only
        // string.
        if (TextUtils.isEmpty(baseURL)) {
            return null;
        }

        StringBuilder builder = new StringBuilder(baseURL);
        builder.append("?");
        for (String key : params.keySet()) {
            try {
                // A null value is sent as "null", as the sign reads it.
                builder.append(key).append("=")
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"))
                        .append("&");
            } catch (UnsupportedEncodingException e) {
                LogUtil.d("HttpUtil ===============", e.getLocalizedMessage());

            }
        }
        // The early return above ensures at least one pair was appended, so the last character
        // here is the final '&'.
        builder.deleteCharAt(builder.length() - 1);
        // Logs the full URL, including the query values, at error level on every call.
        Log.e("TAG", "URL=" + builder.toString());
        return builder.toString();
    }


    //get请求
    public static void sendGetRequest(final String baseUrl, final Map<String, Object> params, final ResponseHandler handle) {

        // The Thread object serves only as a Runnable. It is never started itself; submit runs its
        // run() on a pool thread, so both the request and the callback happen off the calling
        // thread.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {

                //根据协议进行不同的请求
                if (baseUrl.startsWith("http://")) {

                    // Plain-http branch. Any other prefix goes to the branch below, which casts
                    // the connection to HttpsURLConnection.
                    HttpURLConnection conn = null;
                    try {

                        String url = baseUrl;

                        // Only this branch passes the params through DeviceUtils.sortMap before
                        // appending them; the HTTPS branch uses the map as given.
                        url = paramsGet(DeviceUtils.sortMap(params), url);

                        conn = (HttpURLConnection) new URL(url).openConnection();
                        // Method, timeouts and flags must be set before getResponseCode opens the
                        // connection, because HttpURLConnection rejects them afterwards.
                        conn.setRequestMethod("GET");            //get请求方式

                        conn.setConnectTimeout(connectTimeout);

                        conn.setReadTimeout(readTimeout);

                        conn.setDoInput(true);

                        // No body is sent: output on makes Android's connection send a POST.
                        conn.setDoOutput(false);

                        // An error status is delivered with its code and the error body.
                        int responseCode = conn.getResponseCode();  //状态码

                        // For a status of 400 or more, getInputStream would throw, and the call
                        // would report -1002 instead of the server's reply.
                        InputStream inputStream = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();

                        BufferedInputStream bufferStream = new BufferedInputStream(inputStream);

                        ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();

                        // Copies the body in 1 KB chunks until read returns -1 at end of stream;
                        // the whole body is held in memory.
                        byte[] temp = new byte[1024];
                        int size = 0;
                        while ((size = bufferStream.read(temp)) != -1) {
                            arrayOutput.write(temp, 0, size);
                        }

                        bufferStream.close();

                        inputStream.close();

                        // Decodes the bytes with the platform's default charset.
                        String backData = arrayOutput.toString();        //返回数据

                        // Success passes an empty message and the real status, which may be 400 or
                        // higher here.
                        handle.response(backData, responseCode, "");

                    } catch (SocketTimeoutException mTimeout) {            //响应超时

                        notifyError(handle, -1000, "SocketTimeoutException");

                    } catch (MalformedURLException e) {            //URL格式异常

                        notifyError(handle, -1001, "MalformedURLException");

                    } catch (IOException e) {            //连接异常

                        // Takes any I/O failure other than the two caught above; those must come
                        // first because they extend IOException.
                        notifyError(handle, -1002, "IOException");

                    } finally {

                        if (conn != null) {
                            conn.disconnect();
                        }
                    }

                } else {

                    HttpsURLConnection conn = null;

                    try {

                        String url = baseUrl;
                        url = paramsGet(params, url);        //拼接请求的地址

                        conn = (HttpsURLConnection) new URL(url).openConnection();
                        conn.setRequestMethod("GET");            //get请求方式

                        conn.setConnectTimeout(connectTimeout);

                        conn.setReadTimeout(readTimeout);

                        int responseCode = conn.getResponseCode();

                        InputStream inputStream = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();

                        BufferedInputStream bufferStream = new BufferedInputStream(inputStream);

                        ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();

                        byte[] temp = new byte[1024];
                        int size = 0;
                        while ((size = bufferStream.read(temp)) != -1) {
                            arrayOutput.write(temp, 0, size);
                        }

                        bufferStream.close();
                        inputStream.close();

                        String backData = arrayOutput.toString();        //返回数据

                        handle.response(backData, responseCode, "");

                    } catch (SocketTimeoutException mTimeout) {            //响应超时

                        notifyError(handle, -1000, "SocketTimeoutException");

                    } catch (MalformedURLException e) {            //URL格式异常

                        notifyError(handle, -1001, "MalformedURLException");

                    } catch (IOException e) {            //连接异常

                        notifyError(handle, -1002, "IOException");

                    } finally {

                        if (conn != null) {

                            conn.disconnect();
                        }
                    }
                }
            }
        });

        // Returns at once. The Future from submit is discarded, so callers learn the outcome only
        // through the handler.
        threadPool.submit(mThread);
    }


    /**
     * POST请求,参数在请求体中，不需要缓存
     */
    public static void sendPostRequest(final String baseUrl, final Map<String, Object> params, final ResponseHandler handle) {

        //对请求参数进行编码,并存储于数组中
        StringBuffer requestData = getRequestData(params, "utf-8");

        //将请求参数装换成字节码
        byte[] wordData = requestData.toString().getBytes();

        // The form body was built and converted with the default charset on the calling thread, so
        // the params map is read at call time, not when the task runs.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpURLConnection conn = null;

                //输入字节流句柄
                InputStream inputStream = null;
                BufferedInputStream buffIn = null;

                try {
                    String url = baseUrl;
                    conn = (HttpURLConnection) new URL(url).openConnection();

                    conn.setRequestProperty("contentType", "utf-8");

                    // This form content type matches the key=value&... body built by
                    // getRequestData.
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    conn.setRequestProperty("Connection", "Keep-Alive");

                    // All request settings come before getOutputStream opens the connection;
                    // setting them later throws IllegalStateException.
                    conn.setRequestMethod("POST");

                    conn.setUseCaches(false);

                    conn.setConnectTimeout(connectTimeout);

                    conn.setReadTimeout(readTimeout);

                    conn.setDoInput(true);            //允许输入输出流
                    // doOutput must be true for getOutputStream to return a body stream.
                    conn.setDoOutput(true);

                    // Prints every system property to standard output on each POST.
                    System.getProperties().list(System.out);

                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                    dos.write(wordData);        //将参数写出去

                    dos.flush();
                    // Closing the stream completes the body before getResponseCode reads the
                    // reply.
                    dos.close();

                    //获取输入流
                    if (conn.getResponseCode() == 200) {

                        // Only a 200 body is read; any other status, whether 201 or 404, reaches
                        // the handler as an empty body with that status.
                        inputStream = conn.getInputStream();

                        buffIn = new BufferedInputStream(inputStream);

                        ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();

                        //将返回的字节存放于byte 数组中
                        byte[] temp = new byte[1024];
                        int size = 0;
                        while ((size = buffIn.read(temp)) != -1) {
                            arrayOutput.write(temp, 0, size);
                        }

                        inputStream.close();
                        buffIn.close();

                        String backData = arrayOutput.toString();        //返回数据

                        // getResponseCode returns the status already read above and does not send
                        // a new request.
                        handle.response(backData, conn.getResponseCode(), "");
                    } else if (handle != null) {
                        handle.response("", conn.getResponseCode(), "");
                    }


                } catch (SocketTimeoutException e) {

                    e.printStackTrace();

                    if (handle != null) {
                        notifyError(handle, -1000, "SocketTimeoutException");
                    }

                } catch (MalformedURLException e) {

                    if (handle != null) {
                        notifyError(handle, -1001, "MalformedURLException");
                    }

                } catch (IOException e) {

                    if (handle != null) {
                        notifyError(handle, -1002, "IOException");
                    }

                } finally {

                    if (conn != null) {
                        conn.disconnect();        //断开连接
                    }

                    // Closes again in case reading failed before the close above; closing an
                    // already closed buffered stream does nothing.
                    if (buffIn != null) {

                        try {
                            buffIn.close();
                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                    }

                }
            }
        });

        threadPool.submit(mThread);
    }


    /**
     * POST 请求
     *
     * @ param baseUrl 请求的URL地址
     */
    public static void sendPostRequest(final String baseUrl, final JSONObject json, final ResponseHandler handle) {


        // Unlike the map-based overload, this body is built inside the task, from json.toString()
        // at the time the task runs.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpURLConnection conn = null;

                //输入字节流句柄
                InputStream inputStream = null;
                BufferedInputStream buffIn = null;


                try {
                    String url = baseUrl;
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestProperty("contentType", "utf-8");
                    conn.setRequestProperty("Content-Type", "text/xml");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestMethod("POST");

                    conn.setConnectTimeout(connectTimeout);
                    conn.setReadTimeout(readTimeout);

                    conn.setDoInput(true);            //允许输入输出流
                    conn.setDoOutput(true);

                    System.getProperties().list(System.out);

                    // The JSON text is sent as bytes in the platform default charset.
                    byte[] wordData = json.toString().getBytes();

                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                    dos.write(wordData);        //将参数写出去

                    dos.flush();
                    dos.close();

                    //获取输入流
                    if (conn.getResponseCode() == 200) {

                        inputStream = conn.getInputStream();
                        buffIn = new BufferedInputStream(inputStream);

                        ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();

                        //将返回的字节存放于byte 数组中
                        byte[] temp = new byte[1024];
                        int size = 0;
                        while ((size = buffIn.read(temp)) != -1) {
                            arrayOutput.write(temp, 0, size);
                        }

                        inputStream.close();
                        buffIn.close();

                        String backData = arrayOutput.toString();        //返回数据

                        // Any 200 reply that is not a JSON object, including an empty body, goes
                        // to callbackError.
                        try {

                            JSONObject backJson = new JSONObject(backData);            //将返回的数据转化为json格式

                            if (handle != null) {
                                handle.callbackSuccess(backJson);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            //发送解析异常
                            if (handle != null) {
                                // Every failure path here passes the same literal "e", so the
                                // handler cannot tell a parse error from a timeout, a bad URL or a
                                // non-200 status.
                                handle.callbackError("e");
                            }
                        }
                    } else if (handle != null) {
                        // A non-200 reply is reported without its status code.
                        handle.callbackError("e");
                    }

                } catch (SocketTimeoutException e) {

                    e.printStackTrace();

                    //响应超时异常
                    if (handle != null) {
                        handle.callbackError("e");
                    }

                } catch (MalformedURLException e) {

                    if (handle != null) {
                        handle.callbackError("e");
                    }            //URL格式异常

                } catch (IOException e) {

                    if (handle != null) {
                        handle.callbackError("e");
                    }                        //连接异常

                } finally {

                    if (conn != null) {
                        conn.disconnect();
                    }

                    // Same second close as in the form POST, covering a read that failed partway.
                    if (buffIn != null) {
                        try {
                            buffIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Returns before the request is sent; results arrive only through callbackSuccess or
        // callbackError.
        threadPool.submit(mThread);
    }
}
