// Stand-in for the host engine: a validation step.
package com.zenvatra.graphql.responder;

public class ValidationUpdateStep extends UpdateStep {
    public ValidationUpdateStep(String requestId, String query) {
        super(requestId, query);
    }
}
