/*
 * Sends GET requests through one shared OkHttp client and reports their results through the shared
 * callback executor. getInstance must run first, since it creates the client, the Gson instance
 * and the executor provider that fetch and the response callbacks use. fetch builds the query URL
 * and headers, then enqueues the call with a WeatherResponseCallback. An exception thrown while
 * the request is being built is posted to the listener's onError.
 */
package app.location;

import android.os.Build;

import com.google.gson.Gson;

import app.weather.ResultListener;
import app.weather.WeatherSdk;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

public class WeatherClient {

    /**
     * Volatile with double-checked creation, so a thread that sees instance set also sees the
     * fields assigned before it.
     */
    public static volatile WeatherClient instance;
    public static volatile OkHttpClient httpClient;
    public static volatile Gson gson;
    public static volatile ExecutorProvider callbackExecutor;

    /**
     * Each shared field is filled only when null, so values set earlier are kept; instance is
     * assigned last, after the others.
     */
    public static WeatherClient getInstance() {
        if (WeatherClient.instance == null) {
            synchronized (WeatherClient.class) {
                if (gson == null) {
                    gson = new Gson();
                }

                if (httpClient == null) {
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    httpClient = clientBuilder.build();
                }

                if (callbackExecutor == null) {
                    callbackExecutor = ExecutorProvider.instance;
                }

                if (WeatherClient.instance == null) {
                    WeatherClient.instance = new WeatherClient();
                }
            }
        }

        return WeatherClient.instance;
    }

    /**
     * Returns at once; the outcome reaches callback later, through the executor.
     */
    public <T> void fetch(String url, Map<String, String> data, final ResultListener<T> callback) {
        try {
            String requestUrl = url;

            // Pairs are appended in the map's key iteration order. For example {city: X, unit: m}
            // gives url?city=X&unit=m, and an empty map leaves the URL unchanged.
            if (data != null) {
                StringBuilder builder = new StringBuilder(url);
                boolean appended = false;
                Iterator<String> keys = data.keySet().iterator();

                while(keys.hasNext()) {
                    String key = keys.next();
                    if (!appended) {
                        builder.append("?");
                        builder.append(key);
                        builder.append("=");
                        builder.append(data.get(key));
                        appended = true;
                    } else {
                        builder.append("&");
                        builder.append(key);
                        builder.append("=");
                        builder.append(data.get(key));
                    }
                }

                requestUrl = builder.toString();
            }

            // The client, SDK and OS version headers go on every request.
            Request.Builder builder = new Request.Builder();
            builder.method("GET", null);
            builder.url(requestUrl);
            builder.header("client", "android");
            builder.header("SdkVersion", "4.5");
            builder.header("version", Build.VERSION.RELEASE);
            // The bid and keyId headers are added only when WeatherSdk.appContext is set.
            if (WeatherSdk.appContext != null) {
                builder.header("bid", WeatherSdk.appContext.getPackageName());
                builder.header("keyId", WeatherSdk.accountId);
            }

            Request request = builder.build();
            // The call is enqueued, and WeatherResponseCallback delivers its outcome.
            Call call = httpClient.newCall(request);
            WeatherResponseCallback responseCallback = new WeatherResponseCallback(this, callback);
            call.enqueue(responseCallback);
        } catch (Exception exception) {
            // An exception is reported only when there is both a listener and an executor, and it
            // is wrapped in a RuntimeException.
            if (callback != null && callbackExecutor != null) {
                Executor executor = callbackExecutor.getExecutor();
                final Exception error = exception;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new RuntimeException(" Request weather data occurred unexpected exception ", error));
                    }
                };
                executor.execute(task);
            }
        }

    }
}
