// Stand-in for the host engine: SPARQL update request.
package com.zenvatra.graphql.compiler.querymodel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SparqlUpdateQuery implements SparqlNode {
    protected final List<String> prologue = new ArrayList<>();
    private final List<SparqlNode> operations = new ArrayList<>();

    public void add(SparqlNode operation) {
        operations.add(operation);
    }

    public void addPrologue(String declaration) {
        prologue.add(declaration);
    }

    public boolean isEmpty() {
        return operations.isEmpty();
    }

    @Override
    public String toSparql() {
        return String.join("\n", prologue) + "\n"
                + operations.stream().map(SparqlNode::toSparql).collect(Collectors.joining(" ;\n"));
    }
}
