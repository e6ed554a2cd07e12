// Stand-in for the host engine: schema load failure.
package com.zenvatra.models;

import com.zenvatra.models.extensions.OperationResponse;

public class InvalidSchemaException extends RuntimeException {
    private final transient OperationResponse response;

    public InvalidSchemaException(String message, OperationResponse response) {
        super(message);
        this.response = response;
    }

    public OperationResponse getResponse() {
        return response;
    }
}
