// Stand-in for the host engine: schema roles; authored ones are tracked.
package com.zenvatra.models;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class Roles extends LinkedHashMap<String, Role> {
    private final Set<String> tracked = new HashSet<>();

    public void add(Role role, boolean authored) {
        role.containedIn = this;
        put(role.getName(), role);
        if (authored) {
            tracked.add(role.getName());
        }
    }

    public boolean isTracked(String name) {
        return tracked.contains(name);
    }
}
