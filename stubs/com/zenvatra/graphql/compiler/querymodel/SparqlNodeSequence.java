// Stand-in for the host engine: SPARQL parts in a row.
package com.zenvatra.graphql.compiler.querymodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class SparqlNodeSequence implements SparqlNode {
    protected final List<SparqlNode> nodes = new ArrayList<>();

    public void addNode(SparqlNode node) {
        nodes.add(node);
    }

    public void addAll(Collection<? extends SparqlNode> all) {
        nodes.addAll(all);
    }

    @Override
    public String toSparql() {
        return nodes.stream().map(SparqlNode::toSparql).collect(Collectors.joining("\n"));
    }
}
