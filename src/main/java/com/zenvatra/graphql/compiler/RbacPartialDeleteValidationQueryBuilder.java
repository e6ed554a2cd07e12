/*
 * Builds one SPARQL DELETE/INSERT validation update for a delete mutation that carries type
 * constraints. The WHERE block first binds the entity IRI variable to the IRI of each change. It
 * then adds the response type's root constraints and hands the RBAC constraint block and a
 * serialized error message to addConstraintsAndTrigger. The insert part comes from
 * addInvalidatingInsert. Base and prefixes are added last, and the query is rendered to text under
 * a random step id.
 */
package com.zenvatra.graphql.compiler;

import com.zenvatra.graphql.compiler.querymodel.DeleteInsertQuery;
import com.zenvatra.graphql.compiler.querymodel.Iri;
import com.zenvatra.graphql.compiler.querymodel.SparqlNode;
import com.zenvatra.graphql.compiler.querymodel.TriplePatternBlock;
import com.zenvatra.graphql.compiler.querymodel.Values;
import com.zenvatra.graphql.responder.ValidationUpdateStep;
import com.zenvatra.models.Constraint;
import com.zenvatra.models.Constraints;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.models.extensions.QueryValidationMessage;
import com.zenvatra.models.mutation.Change;
import com.zenvatra.models.mutation.DeleteMutation;
import com.zenvatra.soaas.common.sparql.OperationBuilderOptions;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class RbacPartialDeleteValidationQueryBuilder extends BaseMutationSparqlGenerator {
    /**
     * Error key for the message; it has the same value as the constant in the update builder.
     */
    public static final String SECURITY_RBAC_PARTIAL_UPDATE_FAILED = "security.rbac.partialUpdate.failed";

    /**
     * Only used when building the invalidating insert.
     */
    private boolean legacyMode;

    public RbacPartialDeleteValidationQueryBuilder(SomlSchema schema, boolean legacyMode,
            OperationBuilderOptions options) {
        super(schema, options, new FilterFactory());
        this.legacyMode = legacyMode;
    }

    /*
       Generates a series of updates which returns an error code and a message if user tries to execute a DELETE operation
       which will update the entity in a way which means that it will not pass the RBAC filter anymore.
     */
    public List<ValidationUpdateStep> toValidationSteps(DeleteMutation mutation) {
        // Returning early here also protects getMessage and getRbacConstraintsBlock, which both
        // dereference the constraints and their type constraints.
        if (mutation.getConstraints() == null || !mutation.getConstraints().hasTypeConstraints()) {
            return Collections.emptyList();
        }

        // Change ids become relative IRIs through the schema prefixes, in change order; duplicates
        // are kept.
        List<String> entitiesToDelete = mutation.getChanges().stream()
                .map(Change::getId)
                .map(schema.getPrefixes()::toRelativeIri)
                .collect(Collectors.toList());

        // With no ids the VALUES block would have no rows, so no step is produced.
        if (entitiesToDelete.isEmpty()) {
            return Collections.emptyList();
        }

        DeleteInsertQuery deleteInsertQuery = new DeleteInsertQuery();

        RbacPartialUpdateUtils.addInvalidatingInsert(deleteInsertQuery, RbacPartialUpdateUtils.BLANK_NODE, legacyMode);

        // Each IRI becomes one VALUES row for the entity variable, which the later root-constraint
        // and RBAC patterns use as their subject.
        deleteInsertQuery.getWhere().addNode(new Values(EntityUpdateSparqlGenerator.ENTITY_IRI_VAR, entitiesToDelete.stream()
                .map(Iri::new).collect(Collectors.toList())));

        // This is the query's own WHERE block, so nodes added to it change deleteInsertQuery
        // directly.
        TriplePatternBlock where = deleteInsertQuery.getWhere();

        RbacPartialUpdateUtils.addRootConstraints(where, schema, mutation.getResponseTypeInstance(),
                EntityUpdateSparqlGenerator.ENTITY_IRI_VAR, options);

        RbacPartialUpdateUtils.addConstraintsAndTrigger(where,
                getRbacConstraintsBlock(mutation.getConstraints().getTypeConstraints()),
                getMessage(mutation));

        addBase(deleteInsertQuery);
        addPrefixes(deleteInsertQuery);

        // A delete mutation yields at most one step, however many changes it has.
        return Collections.singletonList(new ValidationUpdateStep(UUID.randomUUID().toString(), deleteInsertQuery.toSparql()));
    }

    /**
     * The message arguments are the literal operation name DELETE, the response type id and the
     * user-facing text of the type constraints.
     */
    private String getMessage(DeleteMutation mutation) {
        return QueryValidationMessage.error(mutation.getLocation(),
                SECURITY_RBAC_PARTIAL_UPDATE_FAILED,
                new Object[]{"DELETE",
                mutation.getResponseTypeInstance().getId(),
                Constraints.asUserMessage(mutation.getConstraints().getTypeConstraints(), mutation.getResponseTypeInstance())})
                .toSerializedString();
    }

    /**
     * An empty set would make iterator().next() throw NoSuchElementException, so callers must pass
     * at least one constraint.
     */
    private TriplePatternBlock getRbacConstraintsBlock(Set<Constraint> constraints) {
        TriplePatternBlock block = new TriplePatternBlock();

        // Several constraints go through ConstraintGenerator with the entity variable as subject.
        // A single one is turned straight into a filter, which is added only if the generator
        // returns one, so the block can come back empty.
        if (constraints.size() > 1) {
            List<SparqlNode> list = new LinkedList<>();
            new ConstraintGenerator(schema, options).addBoTypeConstraint(
                    constraints, list, ConstraintGenerator.SparqlBuildingContext.contextBuilder()
                            .subject(EntityUpdateSparqlGenerator.ENTITY_IRI_VAR)
                            .filterGenerator(FilterFactory.filterGenerator(EntityUpdateSparqlGenerator.ENTITY_IRI_VAR
                                    , FilterFactory.getFilterBuilder(schema, options, filterFactory)))
                            .build());
            block.addAll(list);
        } else {
            FilterFactory.filterGenerator(EntityUpdateSparqlGenerator.ENTITY_IRI_VAR,
                    FilterFactory.getFilterBuilder(schema, options, filterFactory))
                        .apply(constraints.iterator().next().getFilter())
                        .ifPresent(block::addNode);
        }

        return block;
    }
}
