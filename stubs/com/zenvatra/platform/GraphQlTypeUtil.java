// Stand-in for the host engine: GraphQL base types.
package com.zenvatra.platform;

import graphql.schema.GraphQLScalarType;
import graphql.schema.idl.ScalarInfo;

import java.util.Set;
import java.util.stream.Collectors;

public final class GraphQlTypeUtil {
    private GraphQlTypeUtil() {
    }

    public static Set<String> getBaseTypes() {
        return ScalarInfo.GRAPHQL_SPECIFICATION_SCALARS.stream().map(GraphQLScalarType::getName).collect(Collectors.toSet());
    }
}
