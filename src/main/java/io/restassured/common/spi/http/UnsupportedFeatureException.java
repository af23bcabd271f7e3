package io.restassured.common.spi.http;

/**
 * Thrown when a feature isn't supported by the HTTP client. The exception message includes the feature and, if
 * there is one, a workaround.
 */
public class UnsupportedFeatureException extends UnsupportedOperationException {
    private final String feature;
    private final String workaround;

    public UnsupportedFeatureException(String feature, String workaround) {
        super(workaround == null
                ? "The HTTP client can't " + feature + "."
                : "The HTTP client can't " + feature + ". To do it anyway, " + workaround + ".");
        this.feature = feature;
        this.workaround = workaround;
    }

    public String feature() {
        return feature;
    }

    /**
     * @return The workaround to use the feature anyway, or <code>null</code> if there is no workaround.
     */
    public String workaround() {
        return workaround;
    }
}
