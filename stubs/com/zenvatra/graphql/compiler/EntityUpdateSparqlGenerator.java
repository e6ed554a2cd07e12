// Stand-in for the host engine: update compiler; the updates it writes itself are left out.
package com.zenvatra.graphql.compiler;

import com.zenvatra.graphql.compiler.querymodel.DeleteInsertQuery;
import com.zenvatra.graphql.compiler.querymodel.Iri;
import com.zenvatra.graphql.compiler.querymodel.SparqlNode;
import com.zenvatra.graphql.compiler.querymodel.SparqlNodeSequence;
import com.zenvatra.graphql.compiler.querymodel.SparqlUpdateQuery;
import com.zenvatra.graphql.compiler.querymodel.TriplePatternBlock;
import com.zenvatra.graphql.compiler.querymodel.Value;
import com.zenvatra.graphql.compiler.querymodel.Values;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.models.mutation.Change;
import com.zenvatra.models.mutation.Mutation;
import com.zenvatra.soaas.common.sparql.OperationBuilderOptions;

import java.util.ArrayList;
import java.util.List;

public class EntityUpdateSparqlGenerator extends BaseMutationSparqlGenerator {
    public static final String ENTITY_IRI_VAR = "?entity";

    public EntityUpdateSparqlGenerator(SomlSchema schema, OperationBuilderOptions options, FilterFactory filterFactory) {
        super(schema, options, filterFactory);
    }

    protected List<Change> getRootChanges(List<Change> changes) {
        return changes.stream().filter(change -> change.parent() == null).toList();
    }

    protected void generateConstraints(TriplePatternBlock block, Change change) {
        List<SparqlNode> nodes = new ArrayList<>();
        new ConstraintGenerator(schema, options).addBoTypeConstraint(change.getConstraints(), nodes,
                ConstraintGenerator.SparqlBuildingContext.contextBuilder().subject(ENTITY_IRI_VAR)
                        .filterGenerator(FilterFactory.filterGenerator(ENTITY_IRI_VAR,
                                FilterFactory.getFilterBuilder(schema, options, filterFactory)))
                        .build());
        block.addAll(nodes);
    }

    public class UpdateNode {
        protected final Change change;
        private final Mutation mutation;

        UpdateNode(Change change, Mutation mutation) {
            this.change = change;
            this.mutation = mutation;
        }

        UpdateNode(UpdateNode other) {
            this(other.change, other.mutation);
        }

        void generate(SparqlCompilationResult compilationResult) {
            SparqlUpdateQuery query = new SparqlUpdateQuery();
            collect(query);
            processNestedCreates(compilationResult);
            if (!query.isEmpty()) {
                addBase(query);
                addPrefixes(query);
                compilationResult.addStep(change.getId(), query.toSparql());
            }
        }

        private void collect(SparqlUpdateQuery query) {
            processEntityUpdate(new Iri(schema.getPrefixes().toRelativeIri(change.getId())), query);
            getSubUpdates().forEach(update -> update.collect(query));
        }

        List<UpdateNode> getSubUpdates() {
            return mutation.getChanges().stream().filter(nested -> nested.parent() == change)
                    .map(nested -> new UpdateNode(nested, mutation)).toList();
        }

        void processNestedCreates(SparqlCompilationResult compilationResult) {
        }

        void processEntityUpdate(Value idConst, SparqlUpdateQuery mutationQuery) {
        }

        void addFetchPreviousResults(DeleteInsertQuery query) {
        }

        void generatePreconditions(SparqlNodeSequence sequence, String var) {
            FilterFactory.filterGenerator(var, FilterFactory.getFilterBuilder(schema, options, filterFactory))
                    .apply(change.preconditions()).ifPresent(sequence::addNode);
        }

        void addEntityIdBinding(Value idConst, TriplePatternBlock where) {
            where.addNode(new Values(ENTITY_IRI_VAR, List.of(idConst)));
        }
    }
}
