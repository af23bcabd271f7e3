package io.restassured.common.spi.http;

/**
 * How the host name of a server is verified.
 */
public enum HostnameVerification {
    /**
     * The host name must match the certificate of the server
     */
    STRICT,

    /**
     * The hostname verifier given with {@link TlsSettings.Builder#hostnameVerifier} decides
     */
    CUSTOM
}
