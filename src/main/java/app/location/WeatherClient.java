package app.location;

import android.os.Build;

import androidx.appcompat.app.AppCompatDelegateImpl;

import com.google.gson.Gson;

import app.weather.WeatherCallback;

import e.b0;
import e.w;
import e.y;
import e.z;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Shared client that issues GET requests and delivers their results through callbackExecutor.
 */
public class WeatherClient {

    public static volatile WeatherClient instance;
    public static volatile w httpClient;
    public static volatile Gson gson;
    public static volatile ExecutorProvider callbackExecutor;

    /**
     * Fields are filled under the class lock, and instance is written last. A non-null instance
     * therefore means gson, httpClient and callbackExecutor are already set, so the unlocked check
     * can skip the lock.
     */
    public static WeatherClient getInstance() {
        if (WeatherClient.instance == null) {
            synchronized (WeatherClient.class) {
                if (gson == null) {
                    gson = new Gson();
                }

                if (httpClient == null) {
                    w.b_2 clientBuilder = new w.b_2();
                    httpClient = new w(clientBuilder);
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
     * Keys and values are appended as given, without encoding, and a null value appears as "null".
     * A null or empty map leaves url unchanged. url must not already hold a query, since "?"
     * always comes first.
     */
    public <T> void fetch(String url, Map<String, String> data, final WeatherCallback<T> callback) {
        try {
            String mixUrl = url;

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

                mixUrl = builder.toString();
            }

            z.a_2 builder = new z.a_2();
            builder.a("GET", (b0)null);
            builder.a(mixUrl);
            builder.a("client", "android");
            builder.a("SdkVersion", "4.5");
            builder.a("version", Build.VERSION.RELEASE);
            if (AppCompatDelegateImpl.f_2.w != null) {
                builder.a("bid", AppCompatDelegateImpl.f_2.w.getPackageName());
                builder.a("keyId", AppCompatDelegateImpl.f_2.u);
            }

            z request = builder.a();
            e.e_2 call = httpClient.a(request);
            WeatherResponseCallback responseCallback = new WeatherResponseCallback(this, callback);
            ((y) call).a(responseCallback);
        } catch (Exception exception) {
            // An exception while building or sending goes to callback.onError on callbackExecutor
            // instead of the caller. It is dropped when either is null.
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
