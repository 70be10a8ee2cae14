/*
 * Holds one lazily built OkHttpClient behind a singleton, with a 10 s connect timeout and 20 s
 * read and write timeouts. getJsonUrlStrNew posts a JSON body and reports status, body and error
 * in an HttpResult, using -1 for any exception. getUrlStr and getUrlResponse do plain GETs.
 * release cancels queued and running calls and drops the client; the next request builds a new
 * one.
 */
package com.rendara.utils;

import android.content.Context;

import com.rendara.data.HttpResult;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP: JSON POST 到API主机, GET 文本或下载
 */
public class OKHttpUtils {
    public static final String TAG = "OKHttpUtils";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static OKHttpUtils ins;
    public OkHttpClient client;

    public static synchronized OKHttpUtils getIns() {
        if (ins == null) {
            ins = new OKHttpUtils();
        }
        return ins;
    }

    /**
     * Builds the client once; later calls keep the existing one.
     */
    public synchronized void initNetTools(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
    }

    private synchronized OkHttpClient client() {
        initNetTools(null);
        return client;
    }

    public HttpResult getJsonUrlStrNew(String url, String json) {
        HttpResult result = new HttpResult();
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        // try-with-resources closes the response, which releases its connection.
        try (Response response = client().newCall(request).execute()) {
            result.setCode(response.code());
            ResponseBody body = response.body();
            // The body is read even for non-2xx codes, so a server error body still reaches the
            // caller along with errMsg.
            result.setResult(body == null ? "" : body.string());
            if (!response.isSuccessful()) {
                result.setErrMsg(response.message());
            }
        } catch (Exception e) {
            // -1 marks a network or IO failure, following the HttpResult convention.
            result.setCode(-1);
            result.setErrMsg(String.valueOf(e.getMessage()));
            MLog.e(TAG, "getJsonUrlStrNew err: " + e.getMessage());
        }
        return result;
    }

    public String getJsonUrlStr(String url, String json) {
        // Drops the code and error, so a failure yields either the empty default or an error body.
        return getJsonUrlStrNew(url, json).getResult();
    }

    public String getUrlStr(String url) {
        try (Response response = getUrlResponse(url)) {
            ResponseBody body = response.body();
            // Any non-2xx answer, a missing body or a failure gives "".
            return response.isSuccessful() && body != null ? body.string() : "";
        } catch (Exception e) {
            MLog.e(TAG, "getUrlStr err: " + e.getMessage());
            return "";
        }
    }

    /**
     * GET, 返回的 Response 由调用者关闭
     */
    public Response getUrlResponse(String url) throws java.io.IOException {
        return client().newCall(new Request.Builder().url(url).build()).execute();
    }

    public synchronized void release() {
        if (client != null) {
            client.dispatcher().cancelAll();
            client = null;
        }
    }
}
