// Stand-in for the host engine: a mutation's update steps.
package com.zenvatra.graphql.responder;

import com.zenvatra.soaas.common.sparql.OperationBuilderOptions;
import com.zenvatra.sparql.SparqlEndpoint;
import com.zenvatra.sparql.SparqlInvoker;

import java.util.ArrayList;
import java.util.List;

public class UpdateExecution {
    private final SparqlEndpoint endpoint;
    private final SparqlInvoker.ConnectionReusePolicy connectionReusePolicy;
    private final List<UpdateStep> updateSteps;

    public UpdateExecution(SparqlEndpoint endpoint, SparqlInvoker.ConnectionReusePolicy connectionReusePolicy,
            List<UpdateStep> updateSteps) {
        this.endpoint = endpoint;
        this.connectionReusePolicy = connectionReusePolicy;
        this.updateSteps = new ArrayList<>(updateSteps);
    }

    public List<UpdateStep> getUpdateSteps() {
        return updateSteps;
    }

    public void addUpdateStepAt(int index, UpdateStep step) {
        updateSteps.add(index, step);
    }

    public OperationBuilderOptions getOperationOptions() {
        return new OperationBuilderOptions();
    }

    public SparqlEndpoint getEndpoint() {
        return endpoint;
    }

    public SparqlInvoker.ConnectionReusePolicy getConnectionReusePolicy() {
        return connectionReusePolicy;
    }
}
