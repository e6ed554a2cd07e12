/*
 * Contract for mapping a security context onto the configured roles that apply to it.
 */
package com.zenvatra.rbac;

import com.zenvatra.models.Role;
import com.zenvatra.models.Roles;

import java.util.List;

public interface RolesProvider {
    List<Role> getEffectiveRoles(SecurityContext context, Roles rbacRoles);
}
