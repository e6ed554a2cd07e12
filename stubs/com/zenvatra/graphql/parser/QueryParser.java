// Stand-in for the host engine: GraphQL parser, on graphql-java.
package com.zenvatra.graphql.parser;

import com.zenvatra.graphql.parser.exceptions.InvalidOperationException;
import com.zenvatra.models.PropertyShape;
import com.zenvatra.models.Shape;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.models.query.ExpressionValue;
import com.zenvatra.models.query.ExpressionsFactory;
import com.zenvatra.models.query.Query;

import graphql.language.Argument;
import graphql.language.ArrayValue;
import graphql.language.BooleanValue;
import graphql.language.EnumValue;
import graphql.language.Field;
import graphql.language.FloatValue;
import graphql.language.IntValue;
import graphql.language.ObjectValue;
import graphql.language.OperationDefinition;
import graphql.language.StringValue;
import graphql.language.Value;
import graphql.parser.InvalidSyntaxException;
import graphql.parser.Parser;

import java.util.ArrayList;
import java.util.List;

public class QueryParser {
    private final SomlSchema schema;

    public QueryParser(SomlSchema schema) {
        this.schema = schema;
    }

    public Query parse(String text) {
        final Field field;
        try {
            field = (Field) Parser.parse(text).getDefinitionsOfType(OperationDefinition.class).getFirst()
                    .getSelectionSet().getSelections().getFirst();
        } catch (InvalidSyntaxException ex) {
            throw new InvalidOperationException(ex.getMessage());
        }
        Shape shape = schema.getObjects().get(field.getName());
        List<String> selections = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        Argument where = field.getArguments().stream().filter(arg -> arg.getName().equals("where")).findFirst().orElse(null);
        ExpressionValue<Object> expression = where == null ? null
                : convert("AND", where.getValue(), shape, null, selections, missing);
        return new Query(expression, selections, shape != null && missing.isEmpty());
    }

    private ExpressionValue<Object> convert(String key, Value<?> value, Shape shape, PropertyShape property,
            List<String> selections, List<String> missing) {
        String name = key;
        Shape scope = shape;
        PropertyShape target = property;
        if (key.startsWith("_if")) {
            scope = schema.getObjects().get(key.substring(3));
        } else if (ExpressionsFactory.isNode(key)) {
            target = shape == null ? null : shape.getProperty(key).orElse(null);
            (target == null ? missing : selections).add(key);
            name = schema.getPrefixes().nameToShortIri(key);
            scope = null;
        } else if (property != null && property.collection() && (key.equals("EQ") || key.equals("NEQ"))) {
            throw new InvalidOperationException(key + " could not be used with collection " + property.getName());
        }
        List<ExpressionValue<Object>> children = new ArrayList<>();
        if (value instanceof ObjectValue object) {
            for (var field : object.getObjectFields()) {
                children.add(convert(field.getName(), field.getValue(), scope, target, selections, missing));
            }
        } else if (value instanceof ArrayValue array) {
            for (Value<?> element : array.getValues()) {
                children.add(convert("AND", element, scope, target, selections, missing));
            }
        }
        return new ExpressionValue<>(name, literal(value), children);
    }

    private static Object literal(Value<?> value) {
        return switch (value) {
            case StringValue string -> string.getValue();
            case IntValue number -> number.getValue();
            case FloatValue number -> number.getValue();
            case BooleanValue bool -> bool.isValue();
            case EnumValue constant -> constant.getName();
            default -> null;
        };
    }
}
