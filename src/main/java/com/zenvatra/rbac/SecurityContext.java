/*
 * Wraps a JWT and exposes its role claims as one flat stream of authority names.
 */
package com.zenvatra.rbac;

import com.zenvatra.rbac.jwt.Jwt;

import java.util.Collection;
import java.util.stream.Stream;

public class SecurityContext {
    private final Jwt jwt;

    public SecurityContext(final Jwt jwt) {
        this.jwt = jwt;
    }

    public Jwt getJwt() {
        return jwt;
    }

    public Stream<String> getAuthorities() {
        // getRoles yields a collection of collections, which are merged in order.
        return jwt.getRoles().stream().flatMap(Collection::stream);
    }
}
