import io.restassured.common.spi.http.KeyMaterial;
import io.restassured.common.spi.http.TlsSettings;

import java.security.KeyStore;
import javax.net.ssl.SSLContext;

/** Builds TlsSettings from a key store file, used as key store and trust store, and prints the SSL context. */
public class TlsExample {
    public static void main(String[] args) throws Exception {
        KeyMaterial store = new KeyMaterial(args[0], args[1], KeyStore.getDefaultType(), null);
        TlsSettings settings = TlsSettings.builder().keyStore(store).trustStore(store).build();
        SSLContext context = settings.createSslContext();
        System.out.println("Created " + context.getProtocol() + " context from " + args[0] + " by "
                + context.getProvider().getName());
    }
}
