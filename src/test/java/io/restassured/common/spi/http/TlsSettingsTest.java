/*
 * Tests TlsSettings by making real key store files with the JDK keytool once, building SSL
 * contexts from them, and running a TLS handshake over loopback sockets to see which certificate
 * names each side receives. The @BeforeAll step must run first, because every test that reads a
 * file uses the static paths it fills. Other tests check the builder's rules for a context given
 * directly, relaxed validation, hostname verification, and wrong or missing key passwords.
 */
package io.restassured.common.spi.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.file.Path;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TlsSettingsTest {
    @TempDir
    static Path dir;
    static String server;
    static String client;
    static String splitPasswords;

    @BeforeAll
    static void makeStores() throws Exception {
        server = keytool("server.p12", "PKCS12", "CN=server", "storepass");
        client = keytool("client.p12", "PKCS12", "CN=client", "storepass");
        // a JKS file can hold a key whose password differs from the store password
        splitPasswords = keytool("split.jks", "JKS", "CN=split", "keypass");
    }

    private static String keytool(String file, String type, String name, String keyPassword) throws Exception {
        String path = dir.resolve(file).toString();
        // Runs the keytool of the running JDK, so PATH doesn't matter; the store password is
        // always "storepass" while the key password varies.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "key", "-keyalg", "RSA", "-dname", name, "-storetype", type,
                "-keystore", path, "-storepass", "storepass", "-keypass", keyPassword)
                .redirectErrorStream(true).start();
        // The merged output must be drained, or keytool could block on a full pipe and waitFor
        // would never return.
        process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return path;
    }

    /**
     * Picks the type by extension: "split.jks" gives JKS, "server.p12" gives PKCS12.
     */
    private static KeyMaterial file(String path, String password) {
        return new KeyMaterial(path, password, path.endsWith(".jks") ? "JKS" : "PKCS12", null);
    }

    /**
     * Opens both stores with "storepass", which also recovers the server and client keys but not
     * the split key, whose password is "keypass".
     */
    private static SSLContext context(String keyStore, String trustStore) throws Exception {
        return TlsSettings.builder().keyStore(file(keyStore, "storepass")).trustStore(file(trustStore, "storepass"))
                .build().createSslContext();
    }

    /** Handshakes on localhost and returns the names that the client and the server saw of each other. */
    private static String[] handshake(SSLContext serverContext, SSLContext clientContext, boolean clientAuth)
            throws Exception {
        InetAddress localhost = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick a free port, read back with getLocalPort; a backlog of 1 is
        // enough for the single client.
        try (SSLServerSocket listener = (SSLServerSocket) serverContext.getServerSocketFactory()
                .createServerSocket(0, 1, localhost)) {
            listener.setNeedClientAuth(clientAuth);
            // The server runs on another thread, because accept and its handshake block until the
            // client on this thread connects.
            CompletableFuture<String> serverSide = CompletableFuture.supplyAsync(() -> {
                try (SSLSocket socket = (SSLSocket) listener.accept()) {
                    socket.startHandshake();
                    // Without client authentication the server has no peer certificate and
                    // getPeerPrincipal would throw, so an empty name is used.
                    String peer = clientAuth ? socket.getSession().getPeerPrincipal().getName() : "";
                    // The client waits for this byte, so the server has finished its side before
                    // the client closes.
                    socket.getOutputStream().write(1);
                    return peer;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            try (SSLSocket socket = (SSLSocket) clientContext.getSocketFactory()
                    .createSocket(localhost, listener.getLocalPort())) {
                socket.startHandshake();
                String peer = socket.getSession().getPeerPrincipal().getName();
                assertEquals(1, socket.getInputStream().read());
                // Index 0 is the server's name as the client saw it, index 1 the client's name as
                // the server saw it; the timeout stops a hung server from stalling the test.
                return new String[]{peer, serverSide.get(10, TimeUnit.SECONDS)};
            }
        }
    }

    @Test
    void keyStoreAndTrustStoreFilesGiveAContextThatHoldsTheKeyAndTrustsTheCertificate() throws Exception {
        // Each context holds one key and trusts the other's certificate, so the mutual handshake
        // passes only if both stores loaded.
        String[] peers = handshake(context(server, client), context(client, server), true);

        assertEquals("CN=server", peers[0]);
        assertEquals("CN=client", peers[1]);
    }

    @Test
    void aContextGivenDirectlyIsReturnedAsItIs() throws Exception {
        SSLContext given = SSLContext.getInstance("TLS");

        assertSame(given, TlsSettings.builder().sslContext(given).build().createSslContext());
    }

    @Test
    void relaxedProtocolTrustsAnyCertificate() throws Exception {
        SSLContext relaxed = TlsSettings.builder().relaxedProtocol("TLSv1.2").build().createSslContext();

        assertEquals("TLSv1.2", relaxed.getProtocol());
        // The relaxed context trusts no store, yet the handshake is expected to pass; client
        // authentication is off because it holds no key.
        assertEquals("CN=server", handshake(context(server, server), relaxed, false)[0]);
    }

    @Test
    void aContextAndRelaxedValidationCantBeUsedTogether() throws Exception {
        TlsSettings.Builder builder = TlsSettings.builder().sslContext(SSLContext.getDefault()).relaxedProtocol("TLS");

        assertThrows(IllegalStateException.class, builder::build);
    }

    @Test
    void hostnameRules() {
        // CUSTOM is expected to come only from giving a verifier, not by itself.
        assertThrows(IllegalArgumentException.class,
                () -> TlsSettings.builder().hostnames(HostnameVerification.CUSTOM));

        HostnameVerifier verifier = (host, session) -> true;
        TlsSettings custom = TlsSettings.builder().hostnameVerifier(verifier).build();
        assertEquals(HostnameVerification.CUSTOM, custom.hostnames());
        assertSame(verifier, custom.hostnameVerifier());

        TlsSettings strict = TlsSettings.builder().hostnameVerifier(verifier)
                .hostnames(HostnameVerification.STRICT).build();
        assertEquals(HostnameVerification.STRICT, strict.hostnames());
        assertNull(strict.hostnameVerifier());
    }

    @Test
    void keyPasswordErrors() {
        TlsSettings noPassword = TlsSettings.builder().keyStore(file(server, null)).build();
        // A key store loaded without a password should be rejected when the context is built.
        IllegalArgumentException missing = assertThrows(IllegalArgumentException.class, noPassword::createSslContext);
        assertTrue(missing.getMessage().contains("without a password"));

        // The split store opens with "storepass" but its key needs "keypass"; the message is
        // expected to name the file when it is also the trust store, and not when server.p12 is.
        UnrecoverableKeyException explained = assertThrows(UnrecoverableKeyException.class,
                () -> context(splitPasswords, splitPasswords));
        assertTrue(explained.getMessage().contains(splitPasswords));

        UnrecoverableKeyException original = assertThrows(UnrecoverableKeyException.class,
                () -> context(splitPasswords, server));
        assertFalse(original.getMessage().contains(splitPasswords));
    }
}
