// Stand-in for the host engine: one-variable result handler.
package com.zenvatra.sparql;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.jena.query.QuerySolution;

public class SinglePropertyResultHandler implements Consumer<QuerySolution> {
    private final String property;
    private final List<String> results = new ArrayList<>();

    public SinglePropertyResultHandler(String property) {
        this.property = property;
    }

    @Override
    public void accept(QuerySolution solution) {
        results.add(String.valueOf(solution.get(property)));
    }

    public List<String> getResults() {
        return results;
    }
}
