// Stand-in for the host engine: a type constraint.
package com.zenvatra.models;

public record Constraint(String shapeId, SimpleActionFilter filter) {
    public String getShapeId() {
        return shapeId;
    }

    public SimpleActionFilter getFilter() {
        return filter;
    }
}
