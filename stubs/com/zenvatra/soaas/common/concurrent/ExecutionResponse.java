// Stand-in for the host engine: request outcome.
package com.zenvatra.soaas.common.concurrent;

public record ExecutionResponse<T>(T result, Throwable error) {
    public boolean isSuccessful() {
        return error == null;
    }
}
