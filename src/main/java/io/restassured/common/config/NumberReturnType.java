package io.restassured.common.config;

/**
 * The Java type that a path engine returns the decimal numbers of a document as.
 */
public enum NumberReturnType {
    /**
     * Decimal numbers are returned as <code>Double</code>
     */
    DOUBLE,

    /**
     * Decimal numbers are returned as <code>BigDecimal</code>
     */
    BIG_DECIMAL
}
