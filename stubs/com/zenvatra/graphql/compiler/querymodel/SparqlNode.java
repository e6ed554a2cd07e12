// Stand-in for the host engine: SPARQL query part.
package com.zenvatra.graphql.compiler.querymodel;

public interface SparqlNode {
    String toSparql();
}
