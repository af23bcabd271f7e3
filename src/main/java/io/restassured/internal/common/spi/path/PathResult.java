package io.restassured.internal.common.spi.path;

/**
 * The result of a path query: either a value of the engine, or a failure kind with a message.
 *
 * @param kind    The result of the query
 * @param value   The value of the query, or <code>null</code> if there is none
 * @param message The message of a failure, or <code>null</code> if there is none
 */
public record PathResult(Kind kind, Object value, String message) {
    public enum Kind {
        /**
         * The query found a value
         */
        VALUE,

        /**
         * The value is missing
         */
        MISSING,

        /**
         * A list was addressed as an object
         */
        LIST_ADDRESSED_AS_OBJECT,

        /**
         * The path is invalid
         */
        INVALID_PATH
    }

    private static final PathResult MISSING_RESULT = new PathResult(Kind.MISSING, null, null);

    public static PathResult value(Object value) {
        return new PathResult(Kind.VALUE, value, null);
    }

    public static PathResult missing() {
        return MISSING_RESULT;
    }

    public static PathResult listAddressedAsObject(String message) {
        return new PathResult(Kind.LIST_ADDRESSED_AS_OBJECT, null, message);
    }

    public static PathResult invalidPath(String message) {
        return new PathResult(Kind.INVALID_PATH, null, message);
    }
}
