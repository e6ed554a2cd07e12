// Stand-in for the host engine: one update step.
package com.zenvatra.graphql.responder;

public class UpdateStep {
    private final String requestId;
    private final String query;

    public UpdateStep(String requestId, String query) {
        this.requestId = requestId;
        this.query = query;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getQuery() {
        return query;
    }
}
