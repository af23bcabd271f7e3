/*
 * Checks the message of UnsupportedFeatureException: the feature goes into a fixed sentence, and a
 * non-null workaround adds a second sentence while null adds none.
 */
package io.restassured.common.spi.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UnsupportedFeatureExceptionTest {
    @Test
    void messageNamesTheFeatureAndTheWorkaroundIfThereIsOne() {
        assertEquals("The HTTP client can't send a body with GET.",
                new UnsupportedFeatureException("send a body with GET", null).getMessage());
        assertEquals("The HTTP client can't send a body with GET. To do it anyway, use another client.",
                new UnsupportedFeatureException("send a body with GET", "use another client").getMessage());
    }
}
