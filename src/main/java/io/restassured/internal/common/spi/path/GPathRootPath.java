package io.restassured.internal.common.spi.path;

/**
 * Joins a GPath root path with a path.
 */
public final class GPathRootPath {

    private static final String DOT = ".";

    private GPathRootPath() {

    }

    /**
     * Joins a root path with a path, as in <code>jsonPath.getString("...", "rootPath")</code>.
     */
    public static String join(String rootPath, String key) {
        if (rootPath == null || rootPath.isEmpty()) {
            return key;
        }

        if (key.isEmpty()) {
            return rootPath;
        }

        // 1. Avoid a double dot between the root path and the path
        if (rootPath.endsWith(DOT) && key.startsWith(DOT)) {
            return rootPath + key.substring(DOT.length());
        }

        // 2. No dot is added when either side already provides the separator
        if (rootPath.endsWith(DOT) ||
                key.startsWith(DOT) || key.startsWith("?.") ||
                key.startsWith("[") || key.startsWith("?[") || key.startsWith("*.")) {
            return rootPath + key;
        }

        // 3. Join with a dot
        return rootPath + DOT + key;
    }
}
