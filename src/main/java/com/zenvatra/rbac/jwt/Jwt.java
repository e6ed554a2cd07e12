/*
 * Wraps parsed token claims with a JwtClaimMapping that names which claim holds each logical
 * field. Username, roles and other values are all read the same way: the claim name is resolved
 * through the mapping first, then that claim is fetched from the Claims.
 */
package com.zenvatra.rbac.jwt;

import io.jsonwebtoken.Claims;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

public class Jwt {
    private final Claims claims;
    private final JwtClaimMapping claimMapping;

    public Jwt(Claims claims, JwtClaimMapping claimMapping) {
        this.claims = claims;
        this.claimMapping = claimMapping;
    }

    public String getUsername() {
        return claims.get(getClaimMapping().getUsernameClaim(), String.class);
    }

    @SuppressWarnings({ "unchecked" })
    public Optional<Collection<String>> getRoles() {
        return Optional.ofNullable(getRolesClaim());
    }

    private Collection<String> getRolesClaim() {
        Object roleValue = claims.get(getClaimMapping().getRolesClaim());
        // A lone string such as "admin" becomes ["admin"]; otherwise the claim is read as a
        // Collection.
        if (roleValue instanceof String)
            return Collections.singletonList((String)roleValue);
        return claims.get(getClaimMapping().getRolesClaim(), Collection.class);
    }

    public JwtClaimMapping getClaimMapping() {
        return claimMapping;
    }

    public Claims getClaims() {
        return claims;
    }

    /**
     * Falls back to defaultClaimKey when the mapping has no entry for mappingKey.
     */
    public <T> T getClaimValue(String mappingKey, String defaultClaimKey, Class<? extends T> claimType) {
        return getClaims().get(getClaimMapping().getOrDefault(mappingKey, defaultClaimKey), claimType);
    }
}
