// Stand-in for the host engine: object shape.
package com.zenvatra.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class Shape {
    private final String id;
    private final Map<String, PropertyShape> properties = new LinkedHashMap<>();
    private final List<Shape> subTypes = new ArrayList<>();

    public Shape(String id, PropertyShape... properties) {
        this.id = id;
        Arrays.stream(properties).forEach(property -> this.properties.put(property.getName(), property));
    }

    public String getId() {
        return id;
    }

    public Optional<PropertyShape> getProperty(String shortIri) {
        return Optional.ofNullable(properties.get(shortIri.substring(shortIri.indexOf(':') + 1)));
    }

    public Map<String, PropertyShape> getAllProperties() {
        return properties;
    }

    public List<Shape> getSubTypes() {
        return subTypes;
    }

    public List<Shape> getConcreteSubTypes() {
        return subTypes.stream().filter(shape -> !shape.isUnion()).toList();
    }

    public boolean isUnion() {
        return properties.isEmpty() && !subTypes.isEmpty();
    }

    public boolean isSynthetic() {
        return id.startsWith("_");
    }
}
