// Stand-in for the host engine: SPARQL query request.
package com.zenvatra.sparql;

import java.util.function.Consumer;

import org.apache.jena.query.QuerySolution;

public class QueryRequest {
    final String query;
    boolean requestLogging = true;
    Consumer<QuerySolution> handler = solution -> { };

    private QueryRequest(String query) {
        this.query = query;
    }

    public static QueryRequest newSimpleQuery(String query) {
        return new QueryRequest(query);
    }

    public QueryRequest disableRequestLogging() {
        requestLogging = false;
        return this;
    }

    public QueryRequest setHandler(Consumer<QuerySolution> handler) {
        this.handler = handler;
        return this;
    }
}
