// Stand-in for the host engine: type constraints as a UNION.
package com.zenvatra.graphql.compiler;

import com.zenvatra.graphql.compiler.querymodel.SparqlNode;
import com.zenvatra.models.Constraint;
import com.zenvatra.models.SimpleActionFilter;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.soaas.common.sparql.OperationBuilderOptions;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ConstraintGenerator {
    private final SomlSchema schema;

    public ConstraintGenerator(SomlSchema schema, OperationBuilderOptions options) {
        this.schema = schema;
    }

    public void addBoTypeConstraint(Set<Constraint> constraints, List<SparqlNode> nodes, SparqlBuildingContext context) {
        String union = constraints.stream()
                .map(constraint -> "{\n" + context.subject + " a " + schema.getPrefixes().nameToShortIri(constraint.getShapeId())
                        + " .\n" + context.filterGenerator.apply(constraint.getFilter()).map(SparqlNode::toSparql).orElse("")
                        + "\n}")
                .collect(Collectors.joining(" UNION "));
        nodes.add(() -> union);
    }

    public static class SparqlBuildingContext {
        private String subject;
        private Function<SimpleActionFilter, Optional<SparqlNode>> filterGenerator;

        public static SparqlBuildingContext contextBuilder() {
            return new SparqlBuildingContext();
        }

        public SparqlBuildingContext subject(String subject) {
            this.subject = subject;
            return this;
        }

        public SparqlBuildingContext filterGenerator(Function<SimpleActionFilter, Optional<SparqlNode>> filterGenerator) {
            this.filterGenerator = filterGenerator;
            return this;
        }

        public SparqlBuildingContext build() {
            return this;
        }
    }
}
