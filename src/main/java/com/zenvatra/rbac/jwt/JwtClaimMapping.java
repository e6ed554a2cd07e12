/*
 * Maps logical field keys (username, roles, email) to the claim names a token uses, and falls back
 * to standard claim names when no entry is set. Setters trim their input and skip blank values.
 * DEFAULTS answers the three claim getters with the standard names whatever its map holds.
 */
package com.zenvatra.rbac.jwt;

import java.util.HashMap;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class JwtClaimMapping extends HashMap<String, String> {
    public static final JwtClaimMapping DEFAULTS = new JwtClaimMapping() {
        @Override
        public String getUsernameClaim() {
            return USERNAME_CLAIM;
        }

        @Override
        public String getRolesClaim() {
            return ROLES_CLAIM;
        }

        @Override
        public String getEmailClaim() {
            return EMAIL_CLAIM;
        }
    };
    public static final String USERNAME_CLAIM = "preferred_username";
    public static final String ROLES_CLAIM = "roles";

    public static final String ROLES_KEY = "roles";
    public static final String USERNAME_KEY = "username";
    public static final String EMAIL_KEY = "email";
    public static final String EMAIL_CLAIM = "email";

    public String getUsername() {
        return get(USERNAME_KEY);
    }

    public void setUsername(String username) {
        username = StringUtils.trimToNull(username);
        // Blank or whitespace-only input leaves any earlier entry in place rather than removing
        // it.
        if (username != null) {
            put(USERNAME_KEY, username);
        }
    }

    public String getRoles() {
        return get(ROLES_KEY);
    }

    public void setRoles(String roles) {
        roles = StringUtils.trimToNull(roles);
        if (roles != null) {
            put(ROLES_KEY, roles);
        }
    }

    public String getEmail() {
        return get(EMAIL_KEY);
    }

    /**
     * With no username entry this returns "preferred_username"; with the entry "upn" it returns
     * "upn".
     */
    public String getUsernameClaim() {
        return Objects.toString(getUsername(), USERNAME_CLAIM);
    }

    public String getRolesClaim() {
        return Objects.toString(getRoles(), ROLES_CLAIM);
    }

    public String getEmailClaim() {
        return Objects.toString(getEmail(), EMAIL_CLAIM);
    }
}
