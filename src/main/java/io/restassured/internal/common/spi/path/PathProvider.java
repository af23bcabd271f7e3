package io.restassured.internal.common.spi.path;

import java.util.Set;

/**
 * The provider interface through which a JSON/XML/HTML path engine is plugged into Rest-Assured. A provider parses a
 * document into an object of its engine, which is given back to the provider when a query is performed.
 */
public interface PathProvider {

    /**
     * The artifact id of the engine
     */
    String artifactId();

    /**
     * The name of the engine
     */
    String engineName();

    Set<DocumentType> documentTypes();

    /**
     * The description of the parsing and the semantics of a path of the given document type
     */
    String description(DocumentType documentType);

    /**
     * Parses a document into an object of the engine.
     *
     * @param input        The document, as text or as a stream
     * @param documentType The type of the document
     * @param settings     The parsing settings such as number return type and XML namespace awareness
     * @return The document as an object of the engine
     * @throws Exception When the document can't be parsed, see {@link #parseFailure}.
     */
    Object parse(PathInput input, DocumentType documentType, PathSettings settings) throws Exception;

    /**
     * The exception for a document that can't be parsed.
     *
     * @return The exception to throw
     */
    RuntimeException parseFailure(DocumentType documentType, Exception cause);

    /**
     * Performs a path query on the parsed document.
     *
     * @param document     The parsed document of the engine
     * @param documentType The type of the document
     * @param path         The given path, possibly with a root path joined, see {@link #joinRootPath}
     */
    PathResult evaluate(Object document, DocumentType documentType, String path);

    /**
     * Joins a root path with a path.
     *
     * @return The joined root path
     */
    String joinRootPath(String rootPath, String path);
}
