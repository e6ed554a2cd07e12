/*
 * Resolves roles for a security context: it wraps the context's authorities as roles, and
 * delegates effective roles to a provider loaded from plugins on first use, or a default provider
 * when none is found. The provider is cached in a static field for later calls.
 */
package com.zenvatra.rbac.util;

import com.zenvatra.models.Roles;
import com.zenvatra.models.security.Role;
import com.zenvatra.rbac.DefaultRolesProvider;
import com.zenvatra.rbac.RolesProvider;
import com.zenvatra.rbac.SecurityContext;
import com.zenvatra.soaas.plugin.PluginsManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class RolesProviderUtil {
    private static RolesProvider instance;

    private RolesProviderUtil() {}

    private static RolesProvider loadImplementation() {
        List<RolesProvider> implementations = PluginsManager.loadPlugins(RolesProvider.class);
        // When several plugins are found, only the first in the returned list is used.
        return implementations.isEmpty() ? new DefaultRolesProvider() : implementations.getFirst();
    }

    public static Set<Role> getRoles(final SecurityContext context) {
        // The linked set keeps authority order and drops any role equal to one already added.
        return context.getAuthorities()
            .map(Role::new)
            .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public static List<com.zenvatra.models.Role> getEffectiveUserRoles(final SecurityContext context,
            final Roles rbacRoles) {
        if (Objects.isNull(instance)) {
            instance = loadImplementation();
        }
        return instance.getEffectiveRoles(context, rbacRoles);
    }
}
