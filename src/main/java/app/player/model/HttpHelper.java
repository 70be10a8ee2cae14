package app.player.model;

import e.c0;
import e.e_2;
import e.w;
import e.y;
import e.z;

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

    /**
     * Shared by all helpers and null until initClient runs; fetchBody called before that returns
     * null, because the failure is caught.
     */
    public static w client = null;

    public void initClient() {
        TrustManager[] trustManagers = new TrustManager[]{new SystemTrustManager()};
        SSLSocketFactory sslSocketFactory = null;
        try {
            // If the context cannot be built, the factory stays null and the builder gets neither
            // a custom socket factory nor a hostname verifier.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        w.b_2 builder = new w.b_2();
        builder.a(30L, TimeUnit.SECONDS);
        builder.c(30L, TimeUnit.SECONDS);
        builder.b(30L, TimeUnit.SECONDS);
        builder.v = false;
        if (sslSocketFactory != null) {
            // The socket factory is set together with the trust manager it was built from.
            builder.a(sslSocketFactory, (X509TrustManager) trustManagers[0]);
            builder.n_2 = new SystemHostnameVerifier();
        }

        client = new w(builder);
    }

    // 请求失败时返回null
    public c0 fetchBody(String url) {

        // Failures while building the call and while running it both give null, so the caller
        // cannot tell them apart.
        z.a_2 requestBuilder = new z.a_2();
        requestBuilder.a(url);
        z request = requestBuilder.a();
        e_2 call;
        try {
            call = client.a(request);
        } catch (Exception e) {
            return null;
        }
        y reply = (y) call;
        try {
            return reply.b();
        } catch (Exception e) {
            return null;
        }
    }
}
