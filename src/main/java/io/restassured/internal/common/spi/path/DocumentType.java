package io.restassured.internal.common.spi.path;

/**
 * The type of a document that is queried with a path engine.
 */
public enum DocumentType {
    JSON, XML, HTML
}
