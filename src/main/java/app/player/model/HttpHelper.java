/*
 * Keeps one shared OkHttpClient, built by initClient, and runs blocking GET requests with it.
 * getInstance creates the helper lazily, while client is a static field that initClient replaces
 * on every call. initClient sets 30-second timeouts, turns off connection retry and installs
 * SystemTrustManager and SystemHostnameVerifier for TLS. initClient must run before fetchBody,
 * which returns null on any failure.
 */
package app.player.model;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpHelper {
    public static HttpHelper instance;

    public static HttpHelper getInstance() {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper();
                }
            }
        }
        return instance;
    }

    public static OkHttpClient client = null;

    public void initClient() {
        // The same trust manager instance is cast and passed again at the socket factory step, so
        // the factory and OkHttp agree on one manager.
        TrustManager[] trustManagers = new TrustManager[]{new SystemTrustManager()};
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(false);
        // If the SSLContext setup threw, the builder keeps OkHttp's default TLS settings and
        // hostname check.
        if (sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
            builder.hostnameVerifier(new SystemHostnameVerifier());
        }

        client = builder.build();
    }

    // 请求失败时返回null
    public Response fetchBody(String url) {

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        Call call;
        try {
            // If initClient has not run, client is null and this call throws, which the catch
            // turns into a null return.
            call = client.newCall(request);
        } catch (Exception e) {
            return null;
        }
        try {
            // execute blocks the calling thread until the response headers arrive or a timeout
            // hits; the caller owns the returned Response and must close it.
            return call.execute();
        } catch (Exception e) {
            return null;
        }
    }
}
