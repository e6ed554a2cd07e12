// Stand-in for the host engine: SOML schema.
package com.zenvatra.models;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class SomlSchema {
    private final Prefixes prefixes;
    private final Map<String, Object> types;
    private final Map<String, Object> config;
    private final Rbac rbac;
    private final Map<String, Shape> objects = new LinkedHashMap<>();

    public SomlSchema(Prefixes prefixes, Map<String, Object> types, Map<String, Object> config, Roles roles,
            Shape... objects) {
        this.prefixes = prefixes;
        this.types = types;
        this.config = config;
        this.rbac = new Rbac(roles);
        Arrays.stream(objects).forEach(shape -> this.objects.put(shape.getId(), shape));
    }

    public Map<String, Object> getTypes() {
        return types;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public Map<String, Shape> getObjects() {
        return objects;
    }

    public Rbac getRbac() {
        return rbac;
    }

    public Prefixes getPrefixes() {
        return prefixes;
    }

    public record Rbac(Roles roles) {
        public Roles getRoles() {
            return roles;
        }
    }

    public record Prefixes(String base, String vocabulary) {
        public String nameToShortIri(String name) {
            return name.contains(":") || name.startsWith("_") ? name : "voc:" + name;
        }

        public String toRelativeIri(String iri) {
            return iri.startsWith(base) ? iri.substring(base.length()) : iri;
        }
    }
}
