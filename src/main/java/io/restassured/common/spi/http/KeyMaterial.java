package io.restassured.common.spi.http;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * A key store or a trust store: either a key store given directly, or a key store file with its password and type.
 *
 * @param path     The path of the key store file, or <code>null</code> if there is none
 * @param password The password of the key store, or <code>null</code> if there is none
 * @param type     The type of the key store file, for example <code>PKCS12</code>
 * @param keyStore The key store given directly, or <code>null</code> to load it from the file
 */
public record KeyMaterial(String path, String password, String type, KeyStore keyStore) {

    /**
     * Loads the key store.
     *
     * @return The key store given directly, the key store read from the file, or <code>null</code> if there is
     *         neither
     */
    public KeyStore load() throws IOException, GeneralSecurityException {
        if (keyStore != null) {
            return keyStore;
        }
        if (path == null) {
            return null;
        }
        KeyStore store = KeyStore.getInstance(type);
        try (InputStream in = Files.newInputStream(Path.of(path))) {
            store.load(in, password == null ? null : password.toCharArray());
        }
        return store;
    }
}
