// Stand-in for the host engine: compiled update steps.
package com.zenvatra.graphql.compiler;

import java.util.ArrayList;
import java.util.List;

public class SparqlCompilationResult {
    private final List<Step> steps = new ArrayList<>();

    public List<Step> getSteps() {
        return steps;
    }

    void addStep(String id, String query) {
        steps.add(new Step(id, query));
    }

    public record Step(String id, String query) {
        public String getId() {
            return id;
        }

        public String getQuery(Object previousResults) {
            return query;
        }
    }
}
