/*
 * Supplies values for filter placeholders by reading the claim of the given name from the
 * request's JWT.
 */
package com.zenvatra.rbac.validator;

import com.zenvatra.rbac.SecurityContext;

public class RbacConstraintsValidationContext {
    private final SecurityContext securityContext;

    public RbacConstraintsValidationContext(final SecurityContext securityContext) {
        this.securityContext = securityContext;
    }

    public Object getContextValue(final String name) {
        return securityContext.getJwt().getClaimValue(name, name, Object.class);
    }
}
