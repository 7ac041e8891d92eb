/*
 * Runs HTTP requests on a shared pool of eight worker threads and hands the results to a
 * ResponseHandler. GET requests add URL-encoded parameters through paramsGet and choose
 * HttpURLConnection or HttpsURLConnection by the url prefix. They read the whole body, or the
 * error body for statuses of 400 and up, and pass the text and status code to response; failures
 * arrive through notifyError with negative codes. POST requests write a JSONObject's text as the
 * body and report through callbackSuccess with parsed JSON, or through callbackError. Both
 * timeouts are static and shared by every request, and every callback runs on a pool thread, not
 * on the caller's thread.
 */
package com.pridanix.support;

import android.text.TextUtils;
import android.util.Log;

import com.pridanix.util.ResponseHandler;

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

public class HttpHelper {

    /**
     * Timeout in milliseconds, as taken by setReadTimeout: 10 s without data while reading fails
     * the request with SocketTimeoutException.
     */
    private static int readTimeout = 10000;//设置读取超时
    /**
     * Connect timeout in milliseconds, used by both GET branches and by POST; for GET, a connect
     * that takes longer than 20 s is reported as -1000.
     */
    private static int connectTimeout = 20000;//设置连接超时

    /**
     * Shared by all requests: at most eight run at once, and later submissions wait in the pool's
     * queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(8);

    /**
     * Reports a local failure as an empty body with a negative code, which cannot clash with HTTP
     * statuses; when handler is null it does nothing.
     */
    private static void notifyError(final ResponseHandler handler, final int errorCode, final String errorMessage) {
        if(handler!=null){
            handler.response("", errorCode, errorMessage);
        }
    }

    /**
     * Builds "url?k1=v1&k2=v2" with UTF-8 encoded values. With no params it returns the url alone,
     * and an empty url makes the caller's new URL fail, reported as -1001.
     */
    public static synchronized String paramsGet(final Map<String, Object> params, String url){
        if (params != null && params.size() > 0 && !TextUtils.isEmpty(url)) {
            StringBuilder bs = new StringBuilder(url + "?");
            for (String key : params.keySet()) {
                try {
                    bs.append(key).append("=").append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    continue;
                }
            }
            // Drops the trailing '&' left by the last pair; since UTF-8 is always supported, at
            // least one pair has been appended by this point.
            bs.deleteCharAt(bs.length() - 1);
            // Logs the full query string, parameter values included, at error level under the tag
            // "TAG".
            Log.e("TAG", "URL=" + bs.toString());
            return bs.toString();
        } else {
            return url;
        }
    }

    public static void sendGetRequest(final String url, final Map<String, Object> params, final ResponseHandler handler) {
        executor.submit(new Thread(new Runnable() {
            @Override
            public void run() {
                if(url.startsWith("http://")){
                    HttpURLConnection urlConn = null;
                    try {
                        URL httpUrl = new URL(paramsGet(params, url));
                        urlConn = (HttpURLConnection) httpUrl.openConnection();
                        urlConn.setRequestMethod("GET");
                        urlConn.setConnectTimeout(connectTimeout);//设置连接超时
                        urlConn.setReadTimeout(readTimeout);//设置读取超时

                        // The status code is read first. An error status is delivered with its code
                        // and the error body.
                        int code = urlConn.getResponseCode();
                        // HttpURLConnection.getInputStream throws IOException for statuses of 400
                        // and up, so those statuses read getErrorStream instead.
                        InputStream is = code >= 400 ? urlConn.getErrorStream() : urlConn.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(is);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        int len = -1;
                        byte[] buf = new byte[1024];
                        // Copies in 1 KB chunks until read returns -1, so the whole body is held
                        // in memory before it is delivered.
                        while ((len = bis.read(buf)) != -1) {
                            baos.write(buf, 0, len);
                        }
                        bis.close();
                        is.close();

                        // Decoded with the platform default charset; no charset from the response
                        // headers is applied.
                        String responseMsg = baos.toString();

                        // Runs on the pool thread, so a handler that touches views must post its
                        // work back to the main thread itself.
                        handler.response(responseMsg, code, "");
                    } catch (SocketTimeoutException e) {
                        notifyError(handler, -1000, "SocketTimeoutException");
                    } catch (MalformedURLException e) {
                        notifyError(handler, -1001, "MalformedURLException");
                    } catch (IOException e) {
                        notifyError(handler, -1002, "IOException");
                    } finally {
                        if (urlConn != null) {
                            urlConn.disconnect();//手动关闭连接，释放资源
                        }
                    }
                }else{
                    // Same steps as the HTTP branch; no custom socket factory or hostname verifier
                    // is set, so the platform's default TLS checks apply.
                    HttpsURLConnection urlConn = null;
                    try {
                        URL httpsUrl = new URL(paramsGet(params, url));
                        urlConn = (HttpsURLConnection) httpsUrl.openConnection();

                        urlConn.setRequestMethod("GET");// 设置请求方式
                        urlConn.setConnectTimeout(connectTimeout);//设置连接超时
                        urlConn.setReadTimeout(readTimeout);//设置读取超时

                        // 获取服务器响应,获取服务器返回的结果
                        int code = urlConn.getResponseCode();// 得到响应的码
                        InputStream is = code >= 400 ? urlConn.getErrorStream() : urlConn.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(is);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        int len = -1;
                        byte[] buf = new byte[1024];
                        while ((len = bis.read(buf)) != -1) {
                            baos.write(buf, 0, len);
                        }
                        bis.close();
                        is.close();
                        String responseMsg = baos.toString();
                        handler.response(responseMsg, code, "");
                    } catch (SocketTimeoutException e) {
                        notifyError(handler, -1000, "SocketTimeoutException");
                    } catch (MalformedURLException e) {
                        notifyError(handler, -1001, "MalformedURLException");
                    } catch (IOException e) {
                        notifyError(handler, -1002, "IOException");
                    } finally {
                        if (urlConn != null) {
                            urlConn.disconnect();//手动关闭连接，释放资源
                        }
                    }
                }

            }
        }));
    }

    /**
     * Posts the JSON text as the body. Only a 200 response is parsed and delivered through
     * callbackSuccess. Any other status goes to callbackError.
     */
    public static void sendPostRequest(final String url, final JSONObject map, final ResponseHandler handler) {
        executor.submit(new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConn = null;
                BufferedInputStream bis = null;
                try {
                    URL httpUrl = new URL(url);
                    urlConn = (HttpURLConnection) httpUrl.openConnection();
                    urlConn.setRequestProperty("contentType", "utf-8");
                    urlConn.setRequestProperty("Content-Type", "text/xml");
                    urlConn.setRequestProperty("Connection", "Keep-Alive");

                    urlConn.setRequestMethod("POST");
                    urlConn.setConnectTimeout(connectTimeout);//设置连接超时
                    urlConn.setReadTimeout(readTimeout);//设置读取超时
                    urlConn.setDoInput(true);
                    // getOutputStream throws ProtocolException unless doOutput is true, so this
                    // must be set before the body is written.
                    urlConn.setDoOutput(true);
                    // Prints every JVM system property to standard output on each call.
                    System.getProperties().list(System.out);
                    // getBytes encodes the JSON text with the platform default charset.
                    byte[] bytes = map.toString().getBytes();
                    DataOutputStream os = new DataOutputStream(urlConn.getOutputStream());
                    os.write(bytes);
                    os.flush();
                    os.close();

                    // getResponseCode sends the written body and waits for the status; only
                    // exactly 200 reads the body, so statuses such as 201 or 204 take the error
                    // path.
                    if (urlConn.getResponseCode() == 200) {
                        InputStream is = urlConn.getInputStream();
                        bis = new BufferedInputStream(is);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int len = -1;
                        byte[] buf = new byte[1024];
                        while ((len = bis.read(buf)) != -1) {
                            baos.write(buf, 0, len);
                        }
                        is.close();
                        bis.close();
                        String responseMsg = baos.toString();
                        try {
                            // A 200 body that is not a JSON object makes this throw, which turns
                            // the success into callbackError.
                            JSONObject jsonObject = new JSONObject(responseMsg);
                            if (handler != null) {
                                handler.callbackSuccess(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (handler != null) {
                                handler.callbackError("e");
                            }
                        }
                    } else if (handler != null) {
                        // Every failure path passes the same string "e", so the handler cannot
                        // tell a bad status, bad JSON, a timeout, a bad URL or an I/O error apart.
                        handler.callbackError("e");
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.callbackError("e");
                    }
                } catch (MalformedURLException e) {
                    if (handler != null) {
                        handler.callbackError("e");
                    }
                } catch (IOException e) {
                    if (handler != null) {
                        handler.callbackError("e");
                    }
                } finally {
                    if (urlConn != null) {
                        // Runs on success and on every caught failure; bis is closed again here in
                        // case the read loop threw before its own close.
                        urlConn.disconnect();//手动关闭连接，释放资源
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }));
    }
}
