// Stand-in for the host engine: unparsable operation.
package com.zenvatra.graphql.parser.exceptions;

public class InvalidOperationException extends RuntimeException {
    public InvalidOperationException(String message) {
        super(message);
    }
}
