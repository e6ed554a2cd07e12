// Stand-in for the host engine: shape property.
package com.zenvatra.models;

public record PropertyShape(String name, boolean collection) {
    public String getName() {
        return name;
    }
}
