// Stand-in for the host engine: SPARQL group pattern.
package com.zenvatra.graphql.compiler.querymodel;

public class TriplePatternBlock extends SparqlNodeSequence {
    @Override
    public String toSparql() {
        return "{\n" + super.toSparql() + "\n}";
    }
}
