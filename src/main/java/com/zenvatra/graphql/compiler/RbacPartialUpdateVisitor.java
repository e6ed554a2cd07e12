/*
 * Adds role-based validation steps to an update execution for update and delete mutations, and
 * ignores queries, selections, create mutations and subscriptions. For each handled mutation a
 * query builder turns the mutation into validation steps, and those steps are inserted into the
 * list of update steps held by the shared Context. Update validations go in front of the existing
 * step with the same request id, while delete validations go at the head of the list.
 */
package com.zenvatra.graphql.compiler;

import com.zenvatra.graphql.responder.UpdateExecution;
import com.zenvatra.graphql.responder.UpdateStep;
import com.zenvatra.graphql.responder.ValidationUpdateStep;
import com.zenvatra.models.OperationVisitor;
import com.zenvatra.models.OperationVisitorContext;
import com.zenvatra.models.Selection;
import com.zenvatra.models.mutation.CreateMutation;
import com.zenvatra.models.mutation.DeleteMutation;
import com.zenvatra.models.mutation.UpdateMutation;
import com.zenvatra.models.query.Query;
import com.zenvatra.models.subscriptions.Subscription;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class RbacPartialUpdateVisitor implements OperationVisitor<Void, RbacPartialUpdateVisitor.Context> {
    /**
     * Passed unchanged to both validation query builders and read nowhere else.
     */
    private boolean legacyMode;

    public RbacPartialUpdateVisitor(boolean legacyMode) {
        this.legacyMode = legacyMode;
    }

    /**
     * Queries add no validation steps, so this visit leaves the execution untouched and returns
     * null.
     */
    @Override
    public Void visit(Query query, RbacPartialUpdateVisitor.Context context) {
        return null;
    }

    @Override
    public Void visit(Selection selection, RbacPartialUpdateVisitor.Context context) {
        return null;
    }

    @Override
    public Void visit(CreateMutation mutation, RbacPartialUpdateVisitor.Context context) {
        return null;
    }

    @Override
    public Void visit(UpdateMutation mutation, RbacPartialUpdateVisitor.Context context) {
        RbacPartialUpdateValidationQueryBuilder queryBuilder = new RbacPartialUpdateValidationQueryBuilder(mutation.getSchema(),
                legacyMode, context.getRequest().getOperationOptions());
        // Each pair holds the request id of the existing step that its validation step must
        // precede.
        List<Pair<String, ValidationUpdateStep>> validationSteps = queryBuilder.toValidationSteps(mutation);

        addValidationStepsToTheExecution(context.getRequest(), validationSteps);
        return null;
    }

    @Override
    public Void visit(DeleteMutation deleteMutation, Context context) {
        RbacPartialDeleteValidationQueryBuilder queryBuilder = new RbacPartialDeleteValidationQueryBuilder(
                deleteMutation.getSchema(), legacyMode, context.getRequest().getOperationOptions());
        // Each step goes in at index 0, so the steps end up in reverse order: steps A then B leave
        // the list as [B, A, ...].
        queryBuilder.toValidationSteps(deleteMutation).forEach(step -> context.getRequest().addUpdateStepAt(0, step));

        return null;
    }

    @Override
    public Void visit(Subscription subscription, Context context) {
        return null;
    }

    /**
     * Scans from the index of the last insertion, so the pairs must follow the order of their
     * target steps. For example, [s0(x), s1(y)] with pairs (x, v1) then (y, v2) gives [v1, s0, v2,
     * s1].
     */
    private void addValidationStepsToTheExecution(UpdateExecution request,
            List<Pair<String, ValidationUpdateStep>> validationSteps) {
            int startIdx = 0;
        for (Pair<String, ? extends UpdateStep> validationStep : validationSteps) {
            boolean added = false;
            for (int i = startIdx; i < request.getUpdateSteps().size(); i++) {
                if (request.getUpdateSteps().get(i).getRequestId().equals(validationStep.getKey())) {
                    request.addUpdateStepAt(i, validationStep.getValue());
                    // The scan for the next pair resumes at the step just inserted, not at its
                    // target.
                    startIdx = i;
                    added = true;
                    break;
                }
            }
            if (!added) {
                // Steps inserted for earlier pairs stay in the list when this is thrown.
                throw new IllegalArgumentException("Validation step can't be added to an update execution");
            }
        }
    }

    /**
     * Carries the update execution that every visit changes in place; getData always returns null.
     */
    public static class Context implements OperationVisitorContext  {
        private final UpdateExecution request;

        public Context(UpdateExecution request) {
            this.request = request;
        }

        public UpdateExecution getRequest() {
            return request;
        }

        public Object getData() {
            return null;
        }
    }
}
