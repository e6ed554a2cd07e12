// Stand-in for the host engine: parsed query.
package com.zenvatra.models.query;

import java.util.List;
import java.util.Optional;

public class Query {
    private final Arguments arguments;
    private final List<String> whereSelections;
    private final boolean valid;

    public Query(ExpressionValue<Object> where, List<String> whereSelections, boolean valid) {
        this.arguments = new Arguments(where);
        this.whereSelections = whereSelections;
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public Arguments getArguments() {
        return arguments;
    }

    public List<String> getWhereSelections() {
        return whereSelections;
    }

    public record Arguments(ExpressionValue<Object> where) {
        public Optional<ExpressionValue<Object>> getWhere() {
            return Optional.ofNullable(where);
        }
    }
}
