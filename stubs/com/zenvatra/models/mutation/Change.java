// Stand-in for the host engine: entity change.
package com.zenvatra.models.mutation;

import com.zenvatra.models.Constraint;
import com.zenvatra.models.Shape;
import com.zenvatra.models.SimpleActionFilter;

import java.util.Set;

public record Change(String id, String type, Shape shape, Set<Constraint> constraints, Change parent,
        SimpleActionFilter preconditions, String sourceLocation) {
    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Shape getShape() {
        return shape;
    }

    public Set<Constraint> getConstraints() {
        return constraints;
    }

    public boolean hasPreconditions() {
        return preconditions != null;
    }

    public String getSourceLocation() {
        return sourceLocation;
    }
}
