/*
 * Helpers for access rules: they resolve a shape filter to an id-sorted list of shapes, read the
 * top-level node names out of a "(where: ...)" filter string, and substitute context values into
 * constraint filters through one shared visitor. A filter string is first rewritten into JSON and
 * parsed, and the resulting tree is then walked. isLegacyValidation probes over SPARQL for a
 * tx-rollback plugin. A successful probe's answer is kept in a static field shared by every caller
 * until reset() clears it.
 */
package com.zenvatra.rbac.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zenvatra.graphql.responder.UpdateExecution;
import com.zenvatra.graphql.responder.validation.MutationActiveValidator;
import com.zenvatra.models.Constraint;
import com.zenvatra.models.Shape;
import com.zenvatra.models.query.ExpressionsFactory;
import com.zenvatra.platform.GraphQlTypeUtil;
import com.zenvatra.rbac.validator.RbacConstraintsValidationContext;
import com.zenvatra.soaas.common.concurrent.ExecutionResponse;
import com.zenvatra.sparql.QueryRequest;
import com.zenvatra.sparql.SinglePropertyResultHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("UnstableApiUsage")
public class RbacUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(RbacUtils.class);
    private static final String WILDCARD = "*";
    private static final Pattern WHITESPACE = Pattern.compile("\\s");
    /**
     * Applied after all whitespace is stripped, so it must match the whole string; group 1 is
     * everything between "where:" and the final ")".
     */
    private static final Pattern WHERE = Pattern.compile("^\\(\\s*where\\s*:(.*)\\)$", Pattern.MULTILINE);
    private static final Pattern KEY = Pattern.compile("([a-zA-Z0-9_.]+)");
    /**
     * Quoted strings, ${...} placeholders and runs of digits or dots; each becomes {} so that only
     * keys and braces remain.
     */
    private static final Pattern LITERAL = Pattern.compile("(\".*?\"|'.*?'|\\$\\{.*?}|\\b[\\d.]+\\b)");
    /**
     * Finds entries that sit side by side with no comma, e.g. {"a":{}"b":{}}, which gets a comma
     * inserted to become {"a":{},"b":{}}.
     */
    private static final Pattern KEY_NOT_SEPARATED_WITH_COMMA = Pattern.compile("}(\"|\\s*\\{)");
    private static final ContextValuesReplacer CONTEXT_VALUES_REPLACER = new ContextValuesReplacer();
    private static final String TX_ROLLBACK_CHECK_QUERY =
        """
        select ?s where {\s
        	?s <http://www.zenvatra.com/owlim/system#listplugins> ?o .
            FILTER (STR(?s) = "tx-rollback")
            FILTER (?o = true)
        }""";

    /**
     * null means not yet checked; a probe that throws is not stored, so the next call tries again.
     */
    private static Boolean txPluginExists = null;

    private RbacUtils() {
        // Utility class
    }

    /**
     * If the filter is a union type then its concrete implementations are returned
     *
     * @param shapes all shapes
     * @param shapeFilter the filter
     * @return the shapes conforming to the filter, sorted by id
     */
    public static Collection<Shape> resolveShapes(final Map<String, Shape> shapes, final String shapeFilter) {
        Collection<Shape> toReturn;
        // "*" selects every shape.
        if (WILDCARD.equals(shapeFilter)) {
            toReturn = shapes.values();
        } else if (shapes.containsKey(shapeFilter)) {
            Shape shape = shapes.get(shapeFilter);
            if (shape.isUnion()) {
                // A union shape is replaced by its concrete subtypes rather than returned itself.
                toReturn = shape.getConcreteSubTypes();
            } else {
                toReturn = Collections.singleton(shape);
            }
        } else {
            // The shape is not found, treat it as a filter instead of Shape id
            toReturn = shapes.values().stream()
                .filter(shape -> shape.getId().matches(toExpression(shapeFilter)))
                .collect(Collectors.toList());
        }
        // Make sure the shapes come in the same order every time
        toReturn = new ArrayList<>(toReturn);
        // The copy on the line above gives a list that can be sorted whichever branch produced the
        // result.
        Collections.sort((List<Shape>) toReturn, Comparator.comparing(Shape::getId));
        return toReturn;
    }

    /**
     * Same resolution, minus synthetic shapes and the GraphQL base types.
     */
    public static Collection<Shape> resolveQueryableShapes(final Map<String, Shape> shapes, final String shapeFilter) {
        return resolveShapes(shapes, shapeFilter).stream()
                .filter(shape -> !shape.isSynthetic())
                .filter(shape -> !GraphQlTypeUtil.getBaseTypes().contains(shape.getId()))
                .collect(Collectors.toList());
    }

    public static String toExpression(final String filter) {
        return "^" + filter.replace(WILDCARD, ".*") + "$";
    }

    /**
     * If the filter is not a "(where: ...)" form, parseFilter yields null and this returns an
     * empty set.
     */
    public static Set<String> getFirstLevelSelection(final String filter) throws JsonProcessingException {
        Map<String, Object> obj = parseFilter(filter);
        return getFirstSelection(obj);
    }

    public static Set<Constraint> replaceContextVariables(final Set<Constraint> constraints,
            RbacConstraintsValidationContext context) {
        // Keeps the input order of the constraints.
        Set<Constraint> replaced = new LinkedHashSet<>(constraints.size());
        for (Constraint constraint : constraints) {
            // Constraints with no filter are passed through unchanged.
            if (constraint.getFilter() == null || constraint.getFilter().getFilter() == null) {
                replaced.add(constraint);
                continue;
            }
            // Builds a new constraint with the same shape id and the filter returned by the
            // visitor; each constraint gets a fresh visitor context wrapping the same validation
            // context.
            replaced.add(new Constraint(constraint.getShapeId(), constraint.getFilter().acceptFilterVisitor(
                    CONTEXT_VALUES_REPLACER,
                    new ContextValuesReplacer.ContextValuesReplacerContext(context))));
        }
        return replaced;
    }

    /**
     * Collects keys recognised as nodes without descending into them; for any other key it
     * recurses into the value, and it recurses into lists element by element. Scalars add nothing.
     */
    private static Set<String> getFirstSelection(final Object obj) {
        Set<String> nodes = new LinkedHashSet<>();
        if (obj instanceof Map<?, ?>) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) obj).entrySet()) {
                if (ExpressionsFactory.isNode(entry.getKey())) {
                    nodes.add(entry.getKey());
                } else {
                    nodes.addAll(getFirstSelection(entry.getValue()));
                }
            }
        } else if (obj instanceof Collection<?>) {
            ((Collection) obj).forEach(element -> {
                nodes.addAll(getFirstSelection(element));
            });
        }
        return nodes;
    }

    private static Map<String, Object> parseFilter(String filter) throws JsonProcessingException {
        // Strips spaces inside quoted literals too, before literals are replaced.
        filter = WHITESPACE.matcher(filter).replaceAll("");
        Matcher matcher = WHERE.matcher(filter);
        if (!matcher.matches()) {
            return null;
        }
        // Strip WHERE or WHERE KEYWORD with whitespace, replace the literals with
        // empty objects
        filter = matcher.group(1);
        // Trace: (where:{name:"x"}) becomes {name:"x"}, then {name:{}}.
        filter = LITERAL.matcher(filter).replaceAll("{}");
        // Surround keys with quotes
        Matcher keyMatcher = KEY.matcher(filter);
        // Only keys are letters by now, giving {"name":{}}.
        filter = keyMatcher.replaceAll("\"$1\"");
        filter = KEY_NOT_SEPARATED_WITH_COMMA.matcher(filter).replaceAll("},$1");
        // HashMap does not keep key order, so the order of the returned selection follows the
        // map's iteration order.
        return new ObjectMapper().readValue(filter, HashMap.class);
    }

    public static boolean isLegacyValidation(final UpdateExecution request,
            final MutationActiveValidator.ActiveValidationContext context) {
        // Legacy validation applies whenever the plugin is not found, including when the probe
        // fails.
        return !txRollbackPluginExists(request, context);
    }

    private static boolean txRollbackPluginExists(final UpdateExecution request,
            final MutationActiveValidator.ActiveValidationContext context) {
        if (txPluginExists != null) {
            return txPluginExists;
        }
        try {
            SinglePropertyResultHandler handler = new SinglePropertyResultHandler("s");

            ExecutionResponse<Object> resp = context.getSparqlInvoker().invoke(
                QueryRequest.newSimpleQuery(TX_ROLLBACK_CHECK_QUERY)
                    .disableRequestLogging()
                    .setHandler(handler), request.getEndpoint(), request.getConnectionReusePolicy());
            // True only if the query succeeded and bound at least one ?s.
            txPluginExists = resp.isSuccessful() && !handler.getResults().isEmpty();
            return txPluginExists;
        } catch (Exception ex) {
            // The failure is logged and false is returned without being cached.
            LOGGER.error("Could not determine if the tx-rollback plugin exists", ex);
        }
        return false;
    }

    /**
     * Forces the next check to query the endpoint again.
     */
    public static void reset() {
        txPluginExists = null;
    }
}
