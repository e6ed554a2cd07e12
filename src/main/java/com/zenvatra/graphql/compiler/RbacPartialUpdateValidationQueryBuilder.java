/*
 * Turns update and delete mutations into validation update steps, each paired with the id of the
 * compiled step it came from. Every root change starts a ValidateUpdateNode, which reuses the
 * UpdateNode traversal but emits a DELETE/INSERT that runs the invalidating insert when the entity
 * no longer meets its RBAC constraints, instead of writing data. Nested creates produce nothing.
 * Sub-updates are rewrapped so that nested changes get the same treatment. The generated steps are
 * collected in one SparqlCompilationResult and then converted in order.
 */
package com.zenvatra.graphql.compiler;

import com.zenvatra.graphql.compiler.querymodel.DeleteInsertQuery;
import com.zenvatra.graphql.compiler.querymodel.SparqlNodeSequence;
import com.zenvatra.graphql.compiler.querymodel.SparqlUpdateQuery;
import com.zenvatra.graphql.compiler.querymodel.TriplePatternBlock;
import com.zenvatra.graphql.compiler.querymodel.Value;
import com.zenvatra.graphql.responder.ValidationUpdateStep;
import com.zenvatra.models.Constraint;
import com.zenvatra.models.Constraints;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.models.extensions.QueryValidationMessage;
import com.zenvatra.models.mutation.Change;
import com.zenvatra.models.mutation.DeleteMutation;
import com.zenvatra.models.mutation.Mutation;
import com.zenvatra.models.mutation.UpdateMutation;
import com.zenvatra.soaas.common.sparql.OperationBuilderOptions;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

/*
    Generates a series of updates which returns an error code and a message if user tries to execute an UPDATE operation
    which will update the entity in a way which means that it will not pass the RBAC filter anymore.

 */
public class RbacPartialUpdateValidationQueryBuilder extends EntityUpdateSparqlGenerator {
    /**
     * It has the same value as the key used by the delete builder.
     */
    public static final String SECURITY_RBAC_PARTIAL_UPDATE_FAILED = "security.rbac.partialUpdate.failed";

    private boolean legacyMode;

    public RbacPartialUpdateValidationQueryBuilder(SomlSchema schema, boolean legacyMode,
            OperationBuilderOptions options) {
        super(schema, options, new FilterFactory());
        this.legacyMode = legacyMode;
    }

    public List<Pair<String, ValidationUpdateStep>> toValidationSteps(Mutation mutation) {
        // Other mutation kinds get no validation steps.
        if (!(mutation instanceof DeleteMutation || mutation instanceof UpdateMutation)) {
            return Collections.emptyList();
        }

        SparqlCompilationResult compilationResult = new SparqlCompilationResult();
        // Only root changes start a traversal; nested changes are reached through getSubUpdates.
        for (Change change : getRootChanges(mutation.getChanges())) {
            ValidateUpdateNode updateNode = new ValidateUpdateNode(change, mutation);
            updateNode.generate(compilationResult);
        }
        // The pair key is the compiled step's id, while the ValidationUpdateStep receives a fresh
        // random UUID.
        return compilationResult.getSteps().stream()
                .map(step -> Pair.of(step.getId(), new ValidationUpdateStep(UUID.randomUUID().toString(), step.getQuery(null))))
                .collect(Collectors.toList());
    }

    /**
     * The message arguments are the change type, the shape id and the user-facing text of the
     * change's constraints.
     */
    private String getMessage(Change change) {
        return QueryValidationMessage.error(change.getSourceLocation(),
                SECURITY_RBAC_PARTIAL_UPDATE_FAILED,
                new Object[]{change.getType(),
                change.getShape().getId(),
                Constraints.asUserMessage(change.getConstraints(), change.getShape())})
                .toSerializedString();
    }

    /**
     * UpdateNode whose entity processing emits an RBAC validation query into the mutation query
     * instead of the update itself.
     */
    class ValidateUpdateNode extends UpdateNode {
        ValidateUpdateNode(Change change, Mutation mutation) {
            super(change, mutation);
        }

        ValidateUpdateNode(UpdateNode parentUpdate) {
            super(parentUpdate);
        }

        /**
         * Nested creates have nothing to validate here, so no query is emitted for them.
         */
        void processNestedCreates(SparqlCompilationResult compilationResult) {
            // nothing to do
        }

        /**
         * Each child is rewrapped so that the whole nested tree uses this validating processing
         * rather than plain UpdateNode behaviour.
         */
        @Override
        List<UpdateNode> getSubUpdates() {
            return super.getSubUpdates().stream()
                    .map(ValidateUpdateNode::new)
                    .collect(Collectors.toList());
        }

        void processEntityUpdate(Value idConst, SparqlUpdateQuery mutationQuery) {

            // Only a null set skips the change; an empty set continues and makes
            // getRbacConstraintsBlock throw.
            if (change.getConstraints() == null) {
                return;
            }

            DeleteInsertQuery deleteInsertQuery = new DeleteInsertQuery();
            RbacPartialUpdateUtils.addInvalidatingInsert(deleteInsertQuery, RbacPartialUpdateUtils.BLANK_NODE, legacyMode);
            addFetchPreviousResults(deleteInsertQuery);
            TriplePatternBlock where = deleteInsertQuery.getWhere();

            RbacPartialUpdateUtils.addRootConstraints(where, schema, change.getShape(), ENTITY_IRI_VAR, options);

            // Preconditions are grouped into one sequence node placed after the root constraints
            // and before the trigger.
            if (change.hasPreconditions()) {
                SparqlNodeSequence sequence = new SparqlNodeSequence();
                generatePreconditions(sequence, ENTITY_IRI_VAR);
                where.addNode(sequence);
            }

            RbacPartialUpdateUtils.addConstraintsAndTrigger(where,
                    getRbacConstraintsBlock(), getMessage(change));

            // The entity id binding comes after the trigger block, and the finished query is
            // appended to the caller's mutation query.
            addEntityIdBinding(idConst, where);
            mutationQuery.add(deleteInsertQuery);
        }

        private TriplePatternBlock getRbacConstraintsBlock() {

            // An empty or null set is rejected here because the single-constraint branch reads the
            // first element.
            Set<Constraint> changeConstraints = change.getConstraints();
            if (changeConstraints == null || changeConstraints.isEmpty()) {
                throw new IllegalArgumentException("Change should have constraints.");
            }

            TriplePatternBlock constraints = new TriplePatternBlock();

            // This follows the same split as the delete builder: several constraints go through
            // generateConstraints, while a single filter is added only if the generator yields
            // one.
            if (changeConstraints.size() > 1) {
                generateConstraints(constraints, change);
            } else {
                FilterFactory.filterGenerator(ENTITY_IRI_VAR,
                        FilterFactory.getFilterBuilder(schema, options, filterFactory))
                        .apply(changeConstraints.iterator().next().getFilter())
                        .ifPresent(constraints::addNode);
            }

            return constraints;
        }
    }
}
