// Stand-in for the host engine: SPARQL VALUES.
package com.zenvatra.graphql.compiler.querymodel;

import java.util.List;
import java.util.stream.Collectors;

public class Values implements SparqlNode {
    private final String var;
    private final List<? extends Value> values;

    public Values(String var, List<? extends Value> values) {
        this.var = var;
        this.values = values;
    }

    @Override
    public String toSparql() {
        return values.stream().map(Value::toSparql).collect(Collectors.joining(" ", "VALUES " + var + " { ", " }"));
    }
}
