// Stand-in for the host engine: parsed role filter.
package com.zenvatra.models;

import com.zenvatra.models.query.ExpressionValue;

import java.util.List;

public class SimpleActionFilter {
    private final ExpressionValue<Object> filter;
    private final List<String> whereSelections;

    public SimpleActionFilter(ExpressionValue<Object> filter, List<String> whereSelections) {
        this.filter = filter;
        this.whereSelections = whereSelections;
    }

    public ExpressionValue<Object> getFilter() {
        return filter;
    }

    public <C> SimpleActionFilter acceptFilterVisitor(FilterVisitor<C> visitor, C context) {
        return new SimpleActionFilter(visitor.visit(filter, context), whereSelections);
    }

    @Override
    public String toString() {
        return String.valueOf(filter);
    }
}
