/*
 * Checks how GPathRootPath.join combines a root path with a path, and that PathSettings keeps its
 * own unmodifiable copies of the maps it gets.
 */
package io.restassured.internal.common.spi.path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.restassured.common.config.NumberReturnType;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PathTest {
    @Test
    void joinRootPath() {
        // An empty side yields the other side unchanged.
        assertEquals("b", GPathRootPath.join("", "b"));
        assertEquals("a", GPathRootPath.join("a", ""));
        // Dots at the joint collapse to one: "a." and ".b" give "a.b", not "a..b".
        assertEquals("a.b", GPathRootPath.join("a.", ".b"));
        assertEquals("a.b", GPathRootPath.join("a.", "b"));
        // Paths starting with an index, "?." or "*." attach with no dot; any other gets one.
        assertEquals("a[0]", GPathRootPath.join("a", "[0]"));
        assertEquals("a?.b", GPathRootPath.join("a", "?.b"));
        assertEquals("a*.b", GPathRootPath.join("a", "*.b"));
        assertEquals("a.b", GPathRootPath.join("a", "b"));
    }

    @Test
    void settingsCopyTheirMaps() {
        Map<String, Boolean> features = new HashMap<>(Map.of("feature", true));
        Map<String, Object> properties = new HashMap<>(Map.of("property", 1));
        Map<String, String> namespaces = new HashMap<>(Map.of("ns", "urn:ns"));
        PathSettings settings = new PathSettings(NumberReturnType.BIG_DECIMAL, 100, false, true, false,
                features, properties, namespaces);

        // Changing the caller's maps after construction must not reach the settings, and the
        // returned maps must reject writes.
        features.put("other", false);
        properties.clear();
        namespaces.remove("ns");

        assertEquals(Map.of("feature", true), settings.features());
        assertEquals(Map.of("property", 1), settings.properties());
        assertEquals(Map.of("ns", "urn:ns"), settings.declaredNamespaces());
        assertThrows(UnsupportedOperationException.class, () -> settings.features().put("x", true));
    }
}
