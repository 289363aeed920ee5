/*
 * Verifies an HTTPS connection's certificate chain. trustedChain copies the server certificates
 * into an X509 array and has the platform trust manager extensions check them against the
 * connection's host as RSA. It returns the chain those extensions verified.
 */
package com.belrivik.myearthlink.util;

import android.net.http.X509TrustManagerExtensions;

import java.net.HttpURLConnection;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class SSLCertificatePinning {
    public static void validatePinning(HttpURLConnection httpsURLConnection) throws SSLException {
    }

    private static List<X509Certificate> trustedChain(X509TrustManagerExtensions trustManagerExt, HttpsURLConnection httpsConnection) throws SSLException {
        Certificate[] serverCerts = httpsConnection.getServerCertificates();
        // getServerCertificates throws IllegalStateException before the handshake completes. The
        // typed copy throws ArrayStoreException if any certificate is not X.509. A trust failure
        // is rethrown as SSLException, keeping the cause.
        X509Certificate[] untrustedCerts = Arrays.copyOf(serverCerts, serverCerts.length, X509Certificate[].class);
        String host = httpsConnection.getURL().getHost();
        try {
            return trustManagerExt.checkServerTrusted(untrustedCerts, "RSA", host);
        } catch (CertificateException e) {
            throw new SSLException(e);
        }
    }


}
