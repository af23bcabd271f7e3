/*
 * Holds an immutable TLS configuration, assembled through the nested builder, and turns it into an
 * SSLContext on demand. createSslContext picks one of three paths: a context given directly is
 * returned as is; a relaxed protocol builds a context whose trust manager accepts every chain;
 * otherwise key and trust managers come from the loaded stores. keyManagers maps unreadable
 * private keys to messages that say which password or file layout to use. The builder keeps
 * hostnameVerifier non-null exactly when hostnames is CUSTOM, and rejects a direct context
 * combined with a relaxed protocol.
 */
package io.restassured.common.spi.http;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Objects;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * The TLS (transport layer security) configuration of a client: a key store, a trust store, optionally an existing
 * SSL context or a protocol for relaxed validation, and the hostname verification.
 */
public final class TlsSettings {
    private final KeyMaterial keyStore;
    private final KeyMaterial trustStore;
    private final SSLContext sslContext;
    private final String relaxedProtocol;
    private final HostnameVerification hostnames;
    private final HostnameVerifier hostnameVerifier;

    /**
     * Copies the builder's fields without checks; build() has already rejected a direct SSLContext
     * combined with a relaxed protocol.
     */
    private TlsSettings(Builder builder) {
        this.keyStore = builder.keyStore;
        this.trustStore = builder.trustStore;
        this.sslContext = builder.sslContext;
        this.relaxedProtocol = builder.relaxedProtocol;
        this.hostnames = builder.hostnames;
        this.hostnameVerifier = builder.hostnameVerifier;
    }

    public static Builder builder() { return new Builder(); }

    public KeyMaterial keyStore() { return keyStore; }

    public KeyMaterial trustStore() { return trustStore; }

    /**
     * @return An SSL context that was set directly, or <code>null</code> to create an SSL context from the key
     *         store and the trust store via {@link #createSslContext()}
     */
    public SSLContext sslContext() { return sslContext; }

    /**
     * @return The protocol with which HTTPS connections are established without validating the certificates (for
     *         example <code>TLS</code>), or <code>null</code> if the certificates are validated.
     */
    public String relaxedProtocol() { return relaxedProtocol; }

    public HostnameVerification hostnames() { return hostnames; }

    /**
     * @return The hostname verifier, or <code>null</code> if {@link #hostnames()} isn't {@link
     *         HostnameVerification#CUSTOM}
     */
    public HostnameVerifier hostnameVerifier() { return hostnameVerifier; }

    /**
     * Creates the SSL context from the key store and the trust store.
     *
     * @return The SSL context that was given directly, or the SSL context that was created from the key store and the
     *         trust store
     */
    public SSLContext createSslContext() throws IOException, GeneralSecurityException {
        // A context given directly takes precedence, so neither store is loaded and no password
        // errors can occur.
        if (sslContext != null) {
            return sslContext;
        }
        KeyStore keys = keyStore.load();
        // In relaxed mode the trust store is never loaded; only the key store contributes, and its
        // file is not treated as shared.
        if (relaxedProtocol != null) {
            SSLContext context = SSLContext.getInstance(relaxedProtocol);
            context.init(keyManagers(keys, false), new TrustManager[]{new TrustAll()}, new SecureRandom());
            return context;
        }
        KeyStore trust = trustStore.load();
        SSLContext context = SSLContext.getInstance("TLS");
        // used to get the default behavior from the default trust manager
        TrustManager[] trustManagers = null;
        // With trust left null, SSLContext.init falls back to the platform's default trust
        // managers.
        if (trust != null) {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(trust);
            trustManagers = factory.getTrustManagers();
        }
        // When the same file is used as key store and as trust store, a private key that can't be read gets a
        // message that explains how to use separate files.
        boolean keyStoreFileIsAlsoTrustStore = keyStore.keyStore() == null
                && keyStore.path() != null && keyStore.path().equals(trustStore.path());
        // A null SecureRandom lets SSLContext use its default randomness source.
        context.init(keyManagers(keys, keyStoreFileIsAlsoTrustStore), trustManagers, null);
        return context;
    }

    /**
     * Returns null when no key store was loaded, so the context gets no key managers from this
     * configuration. The key store password, or null, is used to unlock the private keys.
     */
    private KeyManager[] keyManagers(KeyStore keys, boolean keyStoreFileIsAlsoTrustStore)
            throws GeneralSecurityException {
        if (keys == null) {
            return null;
        }
        String password = keyStore.password();
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        try {
            // A null password is passed as a null char array, not an empty one.
            factory.init(keys, password == null ? null : password.toCharArray());
        } catch (UnrecoverableKeyException e) {
            // Without any password the cause is almost certainly the missing password, so it
            // becomes an IllegalArgumentException that explains how to set one.
            if (password == null) {
                throw new IllegalArgumentException(
                        "The private key in the key store can't be read without a password. Set the key store" +
                        " password with SSLConfig.keyStore(String), for example config(sslConfig().keyStore(keyStore)" +
                        ".keyStore(\"password\")), or, for certificate authentication, with the key store password" +
                        " given to RestAssured.certificate(..).",
                        e);
            }
            // A shared file needs its key password to match the file password, so the message
            // suggests separate files or an empty key store path. The original exception is kept
            // as the cause.
            if (keyStoreFileIsAlsoTrustStore) {
                UnrecoverableKeyException exception = new UnrecoverableKeyException(
                        "The private key in " + keyStore.path() + " can't be read with the given password. The" +
                        " file given to certificate(..) is used as key store as well as trust store, so its" +
                        " private key must have the password of the file. Use RestAssured.certificate(trustStorePath," +
                        " trustStorePassword, keyStorePath, keyStorePassword, CertificateAuthSettings) to use" +
                        " separate files, or an empty key store path to use the file only as trust store.");
                exception.initCause(e);
                throw exception;
            }
            // Other unreadable keys are rethrown unchanged.
            throw e;
        }
        return factory.getKeyManagers();
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TlsSettings that)) {
            return false;
        }
        // sslContext and hostnameVerifier are compared by identity, not equals, so two settings
        // match only when they hold the same instances.
        return keyStore.equals(that.keyStore)
                && trustStore.equals(that.trustStore)
                && sslContext == that.sslContext
                && Objects.equals(relaxedProtocol, that.relaxedProtocol)
                && hostnames == that.hostnames
                && hostnameVerifier == that.hostnameVerifier;
    }

    @Override public int hashCode() {
        // identityHashCode mirrors the identity comparison in equals, keeping equal objects' hash
        // codes consistent.
        return Objects.hash(keyStore, trustStore, System.identityHashCode(sslContext), relaxedProtocol, hostnames,
                System.identityHashCode(hostnameVerifier));
    }

    @Override public String toString() {
        return "TlsSettings[keyStore=" + keyStore
                + ", trustStore=" + trustStore
                + ", sslContext=" + sslContext
                + ", relaxedProtocol=" + relaxedProtocol
                + ", hostnames=" + hostnames
                + ", hostnameVerifier=" + hostnameVerifier
                + "]";
    }

    public static final class Builder {
        /**
         * Defaults to materials with no path, no password and the platform default key store type.
         */
        private KeyMaterial keyStore = new KeyMaterial(null, null, KeyStore.getDefaultType(), null);
        private KeyMaterial trustStore = new KeyMaterial(null, null, KeyStore.getDefaultType(), null);
        private SSLContext sslContext;
        private String relaxedProtocol;
        /**
         * STRICT with a null verifier is the initial state of the hostnames/hostnameVerifier pair.
         */
        private HostnameVerification hostnames = HostnameVerification.STRICT;
        private HostnameVerifier hostnameVerifier;

        private Builder() {

        }

        public Builder keyStore(KeyMaterial keyStore) {
            this.keyStore = Objects.requireNonNull(keyStore, "keyStore");
            return this;
        }

        public Builder trustStore(KeyMaterial trustStore) {
            this.trustStore = Objects.requireNonNull(trustStore, "trustStore");
            return this;
        }

        public Builder sslContext(SSLContext sslContext) {
            this.sslContext = sslContext;
            return this;
        }

        public Builder relaxedProtocol(String relaxedProtocol) {
            this.relaxedProtocol = relaxedProtocol;
            return this;
        }

        public Builder hostnames(HostnameVerification hostnames) {
            // CUSTOM can only be set through hostnameVerifier(..), so a CUSTOM mode always comes
            // with a verifier. A null argument fails with NullPointerException from the next
            // check.
            if (hostnames == HostnameVerification.CUSTOM) {
                throw new IllegalArgumentException("Use hostnameVerifier(..) for a custom verifier");
            }
            this.hostnames = Objects.requireNonNull(hostnames, "hostnames");
            // Clearing the verifier keeps it null for every non-CUSTOM mode.
            this.hostnameVerifier = null;
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = Objects.requireNonNull(hostnameVerifier, "hostnameVerifier");
            // Switching to CUSTOM here means the last call of hostnames(..) or
            // hostnameVerifier(..) decides the mode.
            this.hostnames = HostnameVerification.CUSTOM;
            return this;
        }

        public TlsSettings build() {
            // Both null, or only one set, passes; this is the only check made across fields at
            // build time.
            if (sslContext != null && relaxedProtocol != null) {
                throw new IllegalStateException(
                        "An SSLContext and relaxed HTTPS validation can't be used together, since relaxed" +
                        " validation creates an SSLContext of its own. Set only one of them.");
            }
            return new TlsSettings(this);
        }
    }

    /**
     * Used only for the relaxed protocol; each check method returns without inspecting the chain,
     * and no issuers are advertised.
     */
    private static final class TrustAll extends X509ExtendedTrustManager {
        @Override public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) { }
        @Override public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) { }
        @Override public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) { }
        @Override public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) { }
        @Override public void checkClientTrusted(X509Certificate[] chain, String authType) { }
        @Override public void checkServerTrusted(X509Certificate[] chain, String authType) { }
        @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
    }
}
