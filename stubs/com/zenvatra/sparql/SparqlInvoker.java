// Stand-in for the host engine: SPARQL runner on the in-memory store.
package com.zenvatra.sparql;

import com.zenvatra.soaas.common.concurrent.ExecutionResponse;

import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.ResultSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SparqlInvoker {
    private static final Logger LOGGER = LoggerFactory.getLogger(SparqlInvoker.class);

    public enum ConnectionReusePolicy { REUSE, NEW }

    public ExecutionResponse<Object> invoke(QueryRequest request, SparqlEndpoint endpoint, ConnectionReusePolicy policy) {
        if (request.requestLogging) {
            LOGGER.info("Query on a {} connection: {}", policy, request.query);
        }
        try (QueryExecution execution = QueryExecution.dataset(endpoint.getDataset()).query(request.query).build()) {
            ResultSet results = execution.execSelect();
            results.forEachRemaining(request.handler);
            return new ExecutionResponse<>(results.getRowNumber(), null);
        } catch (RuntimeException ex) {
            return new ExecutionResponse<>(null, ex);
        }
    }
}
