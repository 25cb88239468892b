/*
 * Builds a TLS socket factory whose trust manager is chosen by debug mode. In debug, a custom
 * X509TrustManager pins the server certificate by comparing its public key, subject and issuer
 * with the certificate bundled as raw resource pitalive. Otherwise a platform TrustManagerFactory
 * is fed a keystore holding only that same certificate, and the pinning manager is used instead if
 * that setup fails. The chosen context's factory is wrapped so every socket it creates enables
 * only TLSv1.1 and TLSv1.2, and the bundled certificate's fields are parsed lazily into a static
 * list on the first pinning check.
 */
package com.melnotia.maimai.net.websocket;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melnotia.log.Logger;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.core.app.ActivityNavigator;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import tv.master.common.R;

public class TSLUtils {

    /**
     * Filled lazily by initCertificateList the first time verifyCertificate finds it empty; it is
     * static, so every pinning check shares the same parsed entries.
     */
    private static List<CertificateBean> sCertificateList = new ArrayList<>();

    private static final String TAG = "TSLUtils";

    /**
     * Fingerprint of one certificate used for comparison: the hex of the public key's encoded
     * bytes plus the subject and issuer distinguished names.
     */
    private static class CertificateBean {
        String clientEncoded;
        String clientSubject;
        String clientIssUser;

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj instanceof CertificateBean) {
                CertificateBean bean = (CertificateBean) obj;
                // Equal when all three strings match, and TextUtils.equals counts two nulls as a
                // match; any other case falls back to Object identity.
                if (TextUtils.equals(bean.clientEncoded, this.clientEncoded)
                        && TextUtils.equals(bean.clientIssUser, this.clientIssUser)
                        && TextUtils.equals(bean.clientSubject, this.clientSubject)) {
                    return true;
                }
            }
            return super.equals(obj);
        }
    }

    /**
     * Returns null for a null stream or when the stream does not parse as an X.509 certificate, so
     * callers must check the result.
     */
    private static CertificateBean getCertificate(InputStream certInputStream) {
        if (certInputStream == null) {
            return null;
        }
        CertificateBean bean = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(certInputStream);
            // Signum 1 reads the encoded key bytes as a positive number, so the hex never has a
            // minus sign and leading zero bytes drop out, e.g. bytes 00 3F give "3f";
            // checkServerTrusted builds the server key string the same way, so the two stay
            // comparable.
            String clientEncoded = new BigInteger(1, cert.getPublicKey().getEncoded()).toString(16);
            String clientSubject = cert.getSubjectDN().getName();
            String clientIssUser = cert.getIssuerDN().getName();
            bean = new CertificateBean();
            bean.clientEncoded = clientEncoded;
            bean.clientSubject = clientSubject;
            bean.clientIssUser = clientIssUser;
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return bean;
    }

    private static void initCertificateList() {
        // Reads the bundled certificate resource; if it fails to parse, nothing is added and the
        // list stays empty, so the next verification tries again.
        CertificateBean bean = TSLUtils.getCertificate(AppContext.get().getResources().openRawResource(R.raw.pitalive));
        if (bean != null) {
            sCertificateList.add(bean);
        }
    }

    private static boolean verifyCertificate(CertificateBean certificateBean) {
        // An empty list triggers loading; if loading adds nothing, the loop finds no match and
        // every server certificate is rejected.
        if (sCertificateList == null || sCertificateList.size() <= 0) {
            initCertificateList();
        }
        for (CertificateBean certBean : sCertificateList) {
            if (certBean != null) {
                if (certBean.equals(certificateBean)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 校验服务端证书
     *
     * @param xcs      证书数组
     * @param authType 认证类型
     */
    private static void checkServerTrusted(X509Certificate[] xcs, String authType) throws CertificateException {
        Logger.tag(TAG).d("checkServerTrusted");
        // A null or empty chain is rejected outright, before any pinning comparison.
        if (xcs == null) {
            throw new CertificateException("checkServerTrusted: X509Certificate array is null");
        }
        if (xcs.length < 1) {
            throw new CertificateException("checkServerTrusted: X509Certificate is empty");
        }
        // Only xcs[0] is compared, the server's own certificate in the chain order JSSE passes;
        // the other chain entries and authType are not consulted.
        X509Certificate cert = xcs[0];
        PublicKey publicKey = cert.getPublicKey();
        String clientEncoded = new BigInteger(1, publicKey.getEncoded()).toString(16);
        String clientSubject = cert.getSubjectDN().getName();
        String clientIssUser = cert.getIssuerDN().getName();
        CertificateBean bean = new CertificateBean();
        bean.clientEncoded = clientEncoded;
        bean.clientSubject = clientSubject;
        bean.clientIssUser = clientIssUser;
        // Throwing CertificateException here fails the TLS handshake, so the connection is refused
        // when any of key, subject or issuer differs from the bundled certificate.
        if (!verifyCertificate(bean)) {
            Logger.tag(TAG).d("server PublicKey is not be trusted");
            throw new CertificateException("server PublicKey is not be trusted");
        }
    }

    /**
     * Builds a single trust manager that pins the server certificate through checkServerTrusted;
     * client certificates pass without checks, and getAcceptedIssuers advertises none.
     */
    public static X509TrustManager[] getTrustManager() {
        X509TrustManager[] x509TrustManagers = new X509TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {
                        //不做校验
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {
                        //校验服务端证书
                        TSLUtils.checkServerTrusted(xcs, string);
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
        };
        return x509TrustManagers;
    }

    /**
     * Trusts exactly the bundled certificate through the platform's X509 TrustManagerFactory,
     * which validates the server chain against the keystore's single entry under alias "0". Any
     * exception, such as the resource failing to parse, is printed, and the pinning manager from
     * getTrustManager is returned instead.
     */
    public static TrustManager[] getPitaLiveTrustManager() {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore; without this call setCertificateEntry
            // throws KeyStoreException because the store is uninitialised.
            keyStore.load(null);

            keyStore.setCertificateEntry(Integer.toString(0),
                    certificateFactory.generateCertificate(AppContext.get().getResources().openRawResource(R.raw.pitalive)));

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");

            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getTrustManager();
    }

    /**
     * Debug builds get the pinning manager, others the keystore-backed one; the null KeyManager
     * argument means no client certificate is offered. If SSLContext setup throws, null is
     * returned, so callers must check the result.
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null,
                    ActivityNavigator.isDebugMode() ? getTrustManager() : getPitaLiveTrustManager()
                    , new SecureRandom());

            // Wrapping applies the fixed TLS version list to every socket the context's factory
            // creates.
            return new Tls12SocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 为创建的SSLSocket启用TLSv1.1和TLSv1.2
     */
    public static class Tls12SocketFactory extends SSLSocketFactory {
        /**
         * Handed to setEnabledProtocols, it replaces whatever the delegate enabled, so no other
         * version is offered, TLSv1 and TLSv1.3 included; a platform lacking either name makes
         * that call throw IllegalArgumentException.
         */
        private static final String[] TLS_SUPPORT_VERSION = { "TLSv1.1", "TLSv1.2" };

        /**
         * All socket creation is delegated here; only the cipher-suite queries bypass patch, since
         * they create no socket.
         */
        final SSLSocketFactory delegate;

        public Tls12SocketFactory(SSLSocketFactory base) {
            this.delegate = base;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return patch(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return patch(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
                throws IOException, UnknownHostException {
            return patch(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return patch(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return patch(delegate.createSocket(address, port, localAddress, localPort));
        }

        /**
         * Every createSocket overload routes its result through here; a socket that is not an
         * SSLSocket is returned unchanged.
         */
        private Socket patch(Socket s) {
            if (s instanceof SSLSocket) {
                ((SSLSocket) s).setEnabledProtocols(TLS_SUPPORT_VERSION);
            }
            return s;
        }
    }

}
