// Stand-in for the host engine: SPARQL INSERT WHERE.
package com.zenvatra.graphql.compiler.querymodel;

public class DeleteInsertQuery extends SparqlUpdateQuery {
    private final TriplePatternBlock insert = new TriplePatternBlock();
    private final TriplePatternBlock where = new TriplePatternBlock();

    public TriplePatternBlock getInsert() {
        return insert;
    }

    public TriplePatternBlock getWhere() {
        return where;
    }

    @Override
    public String toSparql() {
        return String.join("\n", prologue) + "\nINSERT " + insert.toSparql() + "\nWHERE " + where.toSparql();
    }
}
