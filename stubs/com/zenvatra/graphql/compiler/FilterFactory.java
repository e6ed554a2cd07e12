// Stand-in for the host engine: where tree to SPARQL.
package com.zenvatra.graphql.compiler;

import com.zenvatra.graphql.compiler.querymodel.SparqlNode;
import com.zenvatra.models.SimpleActionFilter;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.models.query.ExpressionValue;
import com.zenvatra.models.query.ExpressionsFactory;
import com.zenvatra.soaas.common.sparql.OperationBuilderOptions;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.jena.rdf.model.ResourceFactory;
import org.apache.jena.sparql.util.FmtUtils;

public class FilterFactory {
    private int variables;

    public static Function<SimpleActionFilter, Optional<SparqlNode>> filterGenerator(String var,
            BiFunction<String, ExpressionValue<Object>, SparqlNode> builder) {
        return filter -> Optional.ofNullable(filter).map(SimpleActionFilter::getFilter)
                .map(where -> builder.apply(var, where));
    }

    public static BiFunction<String, ExpressionValue<Object>, SparqlNode> getFilterBuilder(SomlSchema schema,
            OperationBuilderOptions options, FilterFactory factory) {
        return (var, where) -> {
            String sparql = factory.render(schema, var, where);
            return () -> sparql;
        };
    }

    private String render(SomlSchema schema, String var, ExpressionValue<Object> node) {
        String key = node.getKey();
        if (key.equals("OR")) {
            return node.getChildren().stream().map(child -> "{\n" + render(schema, var, child) + "\n}")
                    .collect(Collectors.joining(" UNION "));
        }
        if (ExpressionsFactory.COMPARISONS.containsKey(key)) {
            return "FILTER(" + var + " " + ExpressionsFactory.COMPARISONS.get(key) + " "
                    + FmtUtils.stringForNode(ResourceFactory.createTypedLiteral(node.getValue()).asNode()) + ")";
        }
        String subject = var;
        String pattern = "";
        if (key.startsWith("_if")) {
            pattern = var + " a " + schema.getPrefixes().nameToShortIri(key.substring(3)) + " .\n";
        } else if (ExpressionsFactory.isNode(key)) {
            subject = "?v" + variables++;
            pattern = var + " " + key + " " + subject + " .\n";
        }
        String operands = renderAll(schema, subject, node);
        return key.equals("NOT") ? "FILTER NOT EXISTS {\n" + operands + "\n}" : pattern + operands;
    }

    private String renderAll(SomlSchema schema, String var, ExpressionValue<Object> node) {
        return node.getChildren().stream().map(child -> render(schema, var, child)).collect(Collectors.joining("\n"));
    }
}
