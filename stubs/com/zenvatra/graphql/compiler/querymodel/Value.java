// Stand-in for the host engine: SPARQL term.
package com.zenvatra.graphql.compiler.querymodel;

public class Value implements SparqlNode {
    private final String term;

    public Value(String term) {
        this.term = term;
    }

    @Override
    public String toSparql() {
        return term;
    }
}
