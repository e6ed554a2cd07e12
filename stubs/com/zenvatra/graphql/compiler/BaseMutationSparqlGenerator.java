// Stand-in for the host engine: base of its mutation compilers.
package com.zenvatra.graphql.compiler;

import com.zenvatra.graphql.compiler.querymodel.SparqlUpdateQuery;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.soaas.common.sparql.OperationBuilderOptions;

public class BaseMutationSparqlGenerator {
    protected final SomlSchema schema;
    protected final OperationBuilderOptions options;
    protected final FilterFactory filterFactory;

    public BaseMutationSparqlGenerator(SomlSchema schema, OperationBuilderOptions options, FilterFactory filterFactory) {
        this.schema = schema;
        this.options = options;
        this.filterFactory = filterFactory;
    }

    protected void addBase(SparqlUpdateQuery query) {
        query.addPrologue("BASE <" + schema.getPrefixes().base() + ">");
    }

    protected void addPrefixes(SparqlUpdateQuery query) {
        query.addPrologue("PREFIX voc: <" + schema.getPrefixes().vocabulary() + ">");
    }
}
