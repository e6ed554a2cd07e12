// Stand-in for the host engine: where tree node.
package com.zenvatra.models.query;

import java.util.List;
import java.util.stream.Collectors;

public class ExpressionValue<T> {
    private final String key;
    private final T value;
    private final List<ExpressionValue<T>> children;

    public ExpressionValue(String key, T value, List<ExpressionValue<T>> children) {
        this.key = key;
        this.value = value;
        this.children = children;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public List<ExpressionValue<T>> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return key + ": " + (children.isEmpty() ? value instanceof String ? "\"" + value + "\"" : value
                : children.stream().map(Object::toString).collect(Collectors.joining(", ", "{", "}")));
    }
}
