/*
 * Builds a socket factory and its matching X509 trust manager from the platform's default trust
 * store, returning them as one pair so a client can be given both together. Each call creates a
 * fresh SSLContext, and any security-provider failure comes out as an unchecked
 * IllegalStateException.
 */
package com.ralsalor.http.tls;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The platform's default TLS trust.
 */
public final class TlsProvider {

    private TlsProvider() {
    }

    public static TlsConfig getConfig() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            factory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // The first X509 manager wins; any others are ignored.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager");
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers and default randomness: the context checks servers but presents no
            // client certificate.
            context.init(null, new TrustManager[]{trustManager}, null);
            return new TlsConfig(context.getSocketFactory(), trustManager);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class TlsConfig {
        public final SSLSocketFactory sslSocketFactory;
        public final X509TrustManager trustManager;

        TlsConfig(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
            this.sslSocketFactory = sslSocketFactory;
            this.trustManager = trustManager;
        }
    }
}
