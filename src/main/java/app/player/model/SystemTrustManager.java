/*
 * Wraps the platform's default X.509 trust manager and forwards every trust check to it.
 * HttpHelper uses it to build its TLS socket factory.
 */
package app.player.model;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 使用系统默认的证书校验
 */
public class SystemTrustManager implements X509TrustManager {
    private final X509TrustManager systemManager;

    /**
     * A null keystore makes the factory load the platform's default trust store, and the first
     * X509TrustManager it offers is kept. If none is found or initialization throws, systemManager
     * stays null.
     */
    public SystemTrustManager() {
        X509TrustManager found = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        systemManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Without a delegate every chain is rejected, never accepted.
        if (systemManager == null) throw new CertificateException("no system trust manager");
        systemManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (systemManager == null) throw new CertificateException("no system trust manager");
        systemManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // With no delegate, no issuers are reported.
        return systemManager == null ? new X509Certificate[0] : systemManager.getAcceptedIssuers();
    }
}
