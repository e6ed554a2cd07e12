/*
 * Resolves effective roles by looking up each authority from the security context in the
 * configured roles, dropping authorities that have no matching role.
 */
package com.zenvatra.rbac;

import com.zenvatra.models.Role;
import com.zenvatra.models.Roles;

import java.util.List;
import java.util.Objects;

public class DefaultRolesProvider implements RolesProvider {
    @Override
    public List<Role> getEffectiveRoles(final SecurityContext context, final Roles rbacRoles) {
        return context.getAuthorities()
            .map(rbacRoles::get)
            .filter(Objects::nonNull)
            .toList();
    }
}
