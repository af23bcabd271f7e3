package io.restassured.internal.common.spi.path;

import java.io.InputStream;

/**
 * The document given to a JSON/XML/HTML path engine, either as text or as a stream.
 *
 * @param text    The document as text, or <code>null</code> if the document is a stream
 * @param stream  The document as a stream, or <code>null</code> if the document is text
 * @param charset The charset of the stream
 */
public record PathInput(String text, InputStream stream, String charset) {
    public static PathInput ofText(String text) {
        return new PathInput(text, null, null);
    }

    /**
     * @param charset The charset of the stream
     */
    public static PathInput ofStream(InputStream stream, String charset) {
        return new PathInput(null, stream, charset);
    }

    public boolean isText() {
        return stream == null;
    }
}
