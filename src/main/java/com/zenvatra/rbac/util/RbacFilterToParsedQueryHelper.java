/*
 * Turns a role action's filter text into a parsed query by appending it to the object name inside
 * braces. Bare ${...} placeholders are quoted first, so the parser reads them as string literals
 * that ContextValuesReplacer can later substitute.
 */
package com.zenvatra.rbac.util;

import com.zenvatra.graphql.parser.QueryParser;
import com.zenvatra.models.RoleAction;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.models.query.Query;

import java.util.regex.Pattern;

public class RbacFilterToParsedQueryHelper {
    /**
     * The lookbehind skips placeholders already preceded by a quote, e.g. {id: ${userId}} becomes
     * {id: "${userId}"}.
     */
    private static final Pattern BARE_CONTEXT_VARIABLE = Pattern.compile("(?<!\")(\\$\\{[^}]*})");
    private final SomlSchema schema;
    private final QueryParser parser;

    public RbacFilterToParsedQueryHelper(final SomlSchema schema) {
        this.schema = schema;
        this.parser = new QueryParser(schema);
    }

    public Query parseRbacFilter(final RoleAction action) {
        if (!action.hasFilter() || !schema.getObjects().containsKey(action.getObject())) {
            // Null means the action has no filter or its object is not defined in the schema.
            return null;
        }
        final String filter = BARE_CONTEXT_VARIABLE.matcher(action.getFilter()).replaceAll("\"$1\"");
        return parser.parse("{ " + action.getObject() + filter + " }");
    }
}
