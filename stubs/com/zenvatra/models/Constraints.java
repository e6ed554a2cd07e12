// Stand-in for the host engine: type constraints.
package com.zenvatra.models;

import java.util.Set;
import java.util.stream.Collectors;

public class Constraints {
    private final Set<Constraint> typeConstraints;

    public Constraints(Set<Constraint> typeConstraints) {
        this.typeConstraints = typeConstraints;
    }

    public boolean hasTypeConstraints() {
        return !typeConstraints.isEmpty();
    }

    public Set<Constraint> getTypeConstraints() {
        return typeConstraints;
    }

    public static String asUserMessage(Set<Constraint> constraints, Shape shape) {
        return shape.getId() + " must match " + constraints.stream()
                .map(constraint -> constraint.getShapeId() + " " + constraint.getFilter())
                .collect(Collectors.joining(" or "));
    }
}
