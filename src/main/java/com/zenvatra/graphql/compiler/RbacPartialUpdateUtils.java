/*
 * Builds SPARQL fragments that turn a role-based constraint failure into an inserted marker
 * triple. addConstraintsAndTrigger adds a FILTER NOT EXISTS over the constraint patterns and binds
 * a quoted message to ?rbacMessage. addInvalidatingInsert writes a triple whose object is that
 * same variable, so under SPARQL rules the triple only appears for solutions where the filter
 * passed. addRootConstraints types the root variable with the shape's short IRI.
 */
package com.zenvatra.graphql.compiler;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.zenvatra.graphql.compiler.querymodel.DeleteInsertQuery;
import com.zenvatra.graphql.compiler.querymodel.TriplePatternBlock;
import com.zenvatra.models.Shape;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.soaas.common.sparql.OperationBuilderOptions;

public final class RbacPartialUpdateUtils {
    public static final String BLANK_NODE = "_:rbacViolation";
    static final String TX_ROLLBACK_PREDICATE = "http://www.zenvatra.com/owlim/system#rollback";
    static final String LEGACY_PREDICATE = "http://www.zenvatra.com/rbac#partialUpdateFailed";
    private static final String MESSAGE_VAR = "?rbacMessage";

    private RbacPartialUpdateUtils() {
        // Utility class
    }

    public static void addInvalidatingInsert(final DeleteInsertQuery query, final String subject,
            final boolean legacyMode) {
        // Legacy mode writes the older failure predicate; otherwise the transaction rollback
        // predicate is used.
        final String predicate = legacyMode ? LEGACY_PREDICATE : TX_ROLLBACK_PREDICATE;
        // The subject is inserted verbatim, so it must already be a valid SPARQL term or variable
        // shared with the WHERE block.
        query.getInsert().addNode(() -> subject + " <" + predicate + "> " + MESSAGE_VAR + " .");
    }

    public static void addRootConstraints(final TriplePatternBlock where, final SomlSchema schema, final Shape shape,
            final String var, final OperationBuilderOptions options) {
        where.addNode(() -> var + " a " + schema.getPrefixes().nameToShortIri(shape.getId()) + " .");
    }

    public static void addConstraintsAndTrigger(final TriplePatternBlock where, final TriplePatternBlock constraints,
            final String message) {
        // JSON string escaping makes the message safe inside a double-quoted SPARQL literal, e.g.
        // say "no" becomes say \"no\".
        final String literal = new String(JsonStringEncoder.getInstance().quoteAsString(message));
        where.addNode(() -> "FILTER NOT EXISTS " + constraints.toSparql());
        where.addNode(() -> "BIND(\"" + literal + "\" AS " + MESSAGE_VAR + ")");
    }
}
