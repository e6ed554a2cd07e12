// Stand-in for the host engine: where operators.
package com.zenvatra.models.query;

import java.util.Map;
import java.util.Set;

public final class ExpressionsFactory {
    public static final Map<String, String> COMPARISONS =
            Map.of("EQ", "=", "NEQ", "!=", "GT", ">", "GTE", ">=", "LT", "<", "LTE", "<=");
    private static final Set<String> LOGICAL = Set.of("AND", "OR", "NOT");

    private ExpressionsFactory() {
    }

    public static boolean isNode(String key) {
        return !COMPARISONS.containsKey(key) && !LOGICAL.contains(key);
    }
}
