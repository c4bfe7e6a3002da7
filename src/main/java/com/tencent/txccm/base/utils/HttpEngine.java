/*
 * Process-wide OkHttp wrapper that sends asynchronous GET and POST requests and reports results to
 * JSON or text callbacks. Public methods build a Request with optional headers and an optional
 * JSON or form body, then pass it to enqueueJson or enqueueText. Those give each request a
 * sequence number, keep its Call in pendingCalls until a reply or failure arrives, and translate
 * the outcome. JSON success requires a parsable body whose "retcode" is "0". Transport failures
 * become -100; empty or unsuccessful replies become -101 or the HTTP status. Callbacks run on
 * OkHttp worker threads.
 */
package com.tencent.txccm.base.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpEngine {

    /**
     * Read only while the singleton is built, so it must be set before the first getInstance call
     * for body logging to be added.
     */
    public static boolean debugEnabled = false;
    private static final MediaType jsonMediaType = MediaType.parse("application/json");
    private static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private OkHttpClient client = null;
    /**
     * Hashtable synchronizes each put and remove; entries are added on the caller's thread and
     * removed on OkHttp worker threads.
     */
    private Map<Integer, Call> pendingCalls = new Hashtable<>();
    /**
     * The number is echoed to the callback so callers can match replies to requests; it starts at
     * 0, so the first request gets 1.
     */
    private int requestSeq = 0;
    private volatile static HttpEngine instance = null;

    private HttpEngine(Context context) {
        // 日志显示级别
        HttpLoggingInterceptor.Level level= HttpLoggingInterceptor.Level.BODY;

        //新建log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(level);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        // 100*1024*1024 is 104857600 bytes of disk cache for HTTP responses, stored under the
        // app's cache path.
        Cache cache = new Cache(new File(StorageUtils.getCachePath(context)), 100*1024*1024);
        builder.cache(cache);

        if (debugEnabled) {
            builder.addInterceptor(loggingInterceptor);
        }

        client = builder.build();
    }

    /**
     * Double-checked locking on the volatile field builds one engine. Only the first caller's
     * Context decides the cache path; later contexts are ignored.
     */
    public static HttpEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpEngine.class) {
                if (instance == null) {
                    instance = new HttpEngine(context);
                }
            }
        }
        return instance;
    }


    /**
     * This goes through postText with a null body. No body is set, so the Request.Builder default
     * method GET is used, and the reply still follows the JSON path.
     */
    public void get(String url, JsonCallback callback) {
        postText(url, null, callback);
    }

    public void getText(String url, TextCallback callback) {
        sendTextGet(url, callback);
    }

    public void postJson(String url, String body, JsonCallback callback) {
        postJsonWithHeaders(url, body, null, callback);
    }

    /**
     * A "?" is appended only when the URL lacks a trailing one, so base "base" with query "a=1"
     * becomes "base?a=1".
     */
    public void getTextWithQuery(String aUrl, String aQuery, TextCallback aCallback) {
        LogUtil.logDebug("", "sendRequest params = " + aQuery);
        String url = aUrl;
        if (!url.endsWith("?")) {
            url = url + "?";
        }
        getText(url+aQuery, aCallback);
    }

    /**
     * Headers are added with addHeader, so repeated names are all kept. An empty or null body
     * leaves the request as GET; otherwise it is POSTed as UTF-8 JSON.
     */
    public void postJsonWithHeaders(String aUrl, String body, Map<String, String> aHeaders, JsonCallback aCallback) {
        LogUtil.logDebug("CCMHttpEngine", "sendJsonPostRequest ");
        LogUtil.logDebug("CCMHttpEngine", "url=" + aUrl);

        Request.Builder builder = new Request.Builder();
        builder.url(aUrl);

        if (aHeaders != null && aHeaders.size() > 0) {
            for (Map.Entry<String, String> header : aHeaders.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }

        if (!TextUtils.isEmpty(body)) {
            RequestBody requestBody = RequestBody.create(jsonMediaType, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            builder.post(requestBody);
        }

        final Request request = builder.build();
        enqueueJson(request, aCallback);
    }

    public void post(String aUrl, String body, JsonCallback aCallback) {
        LogUtil.logDebug("", "sendRequest body = "+ body);
        postText(aUrl, body, aCallback);
    }

    /**
     * Same shape as postJsonWithHeaders, but the body is sent as form-encoded text exactly as
     * given, with no encoding applied here.
     */
    public void postTextWithHeaders(String aUrl, String body, Map<String, String> aHeaders, JsonCallback aCallback) {
        LogUtil.logDebug("CCMHttpEngine", "sendTextPostRequest");
        LogUtil.logDebug("CCMHttpEngine", "url=" + aUrl);

        Request.Builder builder = new Request.Builder();
        builder.url(aUrl);

        if (aHeaders != null && aHeaders.size() > 0) {
            for (Map.Entry<String, String> header : aHeaders.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }

        if (!TextUtils.isEmpty(body)) {
            RequestBody requestBody = RequestBody.create(formMediaType, body);
            builder.post(requestBody);
        }

        final Request request = builder.build();
        enqueueJson(request, aCallback);
    }

    private void sendTextGet(String aUrl, TextCallback aCallback) {
        sendTextGetWithParams(aUrl, null, aCallback);
    }

    /**
     * The map entries become request headers, not URL query parameters.
     */
    private void sendTextGetWithParams(String aUrl, Map<String, String> aParams, TextCallback aCallback) {
        LogUtil.logDebug("CCMHttpEngine", "sendTextGetRequest");
        LogUtil.logDebug("CCMHttpEngine", "url=" + aUrl);

        Request.Builder builder = new Request.Builder();
        builder.url(aUrl);
        if (aParams != null && aParams.size() > 0) {
            for (Map.Entry<String, String> param : aParams.entrySet()) {
                builder.addHeader(param.getKey(), param.getValue());
            }
        }

        final Request request = builder.build();
        enqueueText(request, aCallback);
    }

    private void postText(String aUrl, String body, JsonCallback aCallback) {
        postTextWithHeaders(aUrl, body, null, aCallback);
    }

    /**
     * The sequence is taken before enqueue, so the same number keys pendingCalls and reaches the
     * callback.
     */
    private void enqueueJson(final Request aRequest, final JsonCallback callback) {
        final int seq = requestSeq+1;
        requestSeq = seq;

        Call call = client.newCall(aRequest);
        pendingCalls.put(seq, call);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call aCall, IOException e) {
                LogUtil.logDebug("CCMHttpEngine", "onFailure");
                pendingCalls.remove(seq);
                // e.getMessage() can be null or empty; notifyJsonError then substitutes its fixed
                // network message.
                notifyJsonError(-100, e.getMessage(), seq, callback);
            }

            @Override
            public void onResponse(Call aCall, Response aResponse) throws IOException {
                LogUtil.logDebug("CCMHttpEngine", "onResponse");
                pendingCalls.remove(seq);

                String responseJson = "";
                if (aResponse.isSuccessful()) {
                    responseJson = aResponse.body().string();

                    // A body that is not JSON leaves jsonObject null, which handleJsonResponse
                    // reports to onError with a null object.
                    if (!TextUtils.isEmpty(responseJson)) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseJson);
                        } catch (JSONException e) {
                            LogUtil.logException("CCMHttpEngine", e, "onResponse: ");
                        }

                        handleJsonResponse(jsonObject, seq, callback);
                        return;
                    }
                }

                // An unsuccessful HTTP status and an empty body both end here as -101, and the
                // HTTP status code is not passed on. The unread body is closed to free the connection.
                aResponse.close();
                notifyJsonError(-101, responseJson, seq, callback);
            }
        });
    }

    private void enqueueText(final Request aRequest, final TextCallback callback) {
        final int seq = requestSeq+1;
        requestSeq = seq;

        Call call = client.newCall(aRequest);
        pendingCalls.put(seq, call);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call aCall, IOException e) {
                LogUtil.logDebug("CCMHttpEngine", "onFailure");
                pendingCalls.remove(seq);
                notifyTextError(-100, e.getMessage(), seq, callback);
            }

            @Override
            public void onResponse(Call aCall, Response aResponse) throws IOException {
                LogUtil.logDebug("CCMHttpEngine", "onResponse");
                pendingCalls.remove(seq);

                String responseText = "";
                int code;
                // Unlike the JSON path, an HTTP error passes its status code here (for example
                // 404) with the fallback message, while an empty successful body gives -101.
                if (aResponse.isSuccessful() && aResponse.body() != null) {
                    responseText = aResponse.body().string();

                    if (!TextUtils.isEmpty(responseText)) {
                        handleTextResponse(responseText, seq, callback);
                        return;
                    }
                    code = -101;
                } else {
                    code = aResponse.code();
                    aResponse.close();
                }

                notifyTextError(code, responseText, seq, callback);
            }
        });
    }

    private void handleJsonResponse(JSONObject jsonObject, int seq, JsonCallback callback) {

        LogUtil.logDebug("CCMHttpEngine", "handleResponse");


        if (jsonObject == null) {
            callback.onError(seq, jsonObject);
            return;
        }

        // optString turns a numeric 0 into "0", so both {"retcode":0} and {"retcode":"0"} succeed;
        // a missing retcode yields "" and goes to onError.
        String retcode = jsonObject.optString("retcode");
        if ("0".equals(retcode)) {
            callback.onSuccess(seq, jsonObject);
        }
        else {
            callback.onError(seq, jsonObject);
        }
    }
    private void handleTextResponse(String aResponse, int seq, TextCallback callback) {

        LogUtil.logDebug("CCMHttpEngine", "handleResponse");


        if (aResponse == null) {
            callback.onError(seq, -101, "");
            return;
        }

        callback.onSuccess(seq, aResponse);
    }

    /**
     * Builds the object onError receives as {"retcode": code, "retmsg": msg}. For example, a
     * timeout with no message becomes retcode -100 with the fixed network text.
     */
    private void notifyJsonError(int code, String msg, int seq, JsonCallback callback) {
        JSONObject json = new JSONObject();
        if (TextUtils.isEmpty(msg)) {
            msg = "无法连接网络，请查看网络设置。";
        }

        try {
            json.put("retcode", code);
            json.put("retmsg", msg);
        } catch (Exception e) {}

        callback.onError(seq, json);
    }

    /**
     * Text counterpart: code and message go to onError directly, with the same fallback message
     * when the message is empty.
     */
    private void notifyTextError(int code, String msg, int seq, TextCallback callback) {

        if (TextUtils.isEmpty(msg)) {
            msg = "无法连接网络，请查看网络设置。";
        }

        callback.onError(seq, code, msg);
    }


    /**
     * onError receives the server's JSON with a retcode other than "0", a built {retcode, retmsg}
     * object, or null when the body was not JSON.
     */
    public interface JsonCallback {
        void onSuccess(int seq, JSONObject rsp);
        void onError(int seq, JSONObject rsp);
    }

    /**
     * In onError, code is -100 for a transport failure, -101 for an empty successful body, or
     * otherwise the HTTP status.
     */
    public interface TextCallback {
        void onSuccess(int seq, String rsp);
        void onError(int seq, int code, String rsp);
    }
}
