package io.restassured.internal.common.spi.path;

import io.restassured.common.config.NumberReturnType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings that are given to the parsing of a document. The maps are copied into unmodifiable maps.
 *
 * @param numberReturnType              The number return type
 * @param numberLengthLimit             The length limit of a number
 * @param validating                    Whether XML is parsed with validation
 * @param namespaceAware                Whether XML is parsed with XML namespace awareness
 * @param allowDocTypeDeclaration       Whether parsing a document with a doctype declaration is allowed
 * @param features                      The parser features
 * @param properties                    The parser properties
 * @param declaredNamespaces            The declared namespaces
 */
public record PathSettings(
        NumberReturnType numberReturnType,
        int numberLengthLimit,
        boolean validating,
        boolean namespaceAware,
        boolean allowDocTypeDeclaration,
        Map<String, Boolean> features,
        Map<String, Object> properties,
        Map<String, String> declaredNamespaces) {
    public PathSettings {
        features = copy(features);
        properties = copy(properties);
        declaredNamespaces = copy(declaredNamespaces);
    }

    private static <V> Map<String, V> copy(Map<String, V> map) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }
}
