/*
 * Checks that username and roles are read from the claims the mapping names, that a single string
 * or a missing roles claim is handled, and that only roles the schema defines become effective.
 */
package com.zenvatra.rbac.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenvatra.example.SecurityExample;
import com.zenvatra.models.security.Role;
import com.zenvatra.rbac.SecurityContext;
import com.zenvatra.rbac.jwt.Jwt;
import com.zenvatra.rbac.jwt.JwtClaimMapping;
import io.jsonwebtoken.Jwts;

import java.util.List;

import org.junit.jupiter.api.Test;

class RolesProviderUtilTest {
    @Test
    void readsTheUserAndTheEffectiveRolesFromTheMappedClaims() {
        JwtClaimMapping mapping = new JwtClaimMapping();
        mapping.setUsername("upn");
        mapping.setRoles("groups");
        // A blank name does not replace "groups": the assertions read roles from groups, not from
        // the roles claim.
        mapping.setRoles(" ");
        Jwt jwt = new Jwt(Jwts.claims().add("upn", "alice").add("roles", List.of("editor"))
                .add("groups", List.of("reviewer", "unknown", "editor")).build(), mapping);
        SecurityContext context = new SecurityContext(jwt);

        assertEquals("alice", jwt.getUsername());
        // Order is kept and unknown roles still appear at this stage.
        assertEquals(List.of(new Role("reviewer"), new Role("unknown"), new Role("editor")),
                List.copyOf(RolesProviderUtil.getRoles(context)));
        // unknown is dropped and the claim's order wins: the schema defines editor first, yet the
        // result is reviewer, editor.
        assertEquals(List.of("reviewer", "editor"), RolesProviderUtil.getEffectiveUserRoles(context,
                SecurityExample.schema().getRbac().getRoles()).stream().map(com.zenvatra.models.Role::getName).toList());
    }

    @Test
    void takesARolesClaimOfOneStringAndNoneWithoutTheClaim() {
        SecurityContext single = new SecurityContext(
                new Jwt(Jwts.claims().add("roles", "editor").build(), JwtClaimMapping.DEFAULTS));
        SecurityContext none = new SecurityContext(
                new Jwt(Jwts.claims().add("preferred_username", "bob").build(), JwtClaimMapping.DEFAULTS));

        // A plain string claim gives one role.
        assertEquals(List.of(new Role("editor")), List.copyOf(RolesProviderUtil.getRoles(single)));
        // A token without the roles claim gives no roles and no exception.
        assertEquals(List.of(), List.copyOf(RolesProviderUtil.getRoles(none)));
    }
}
