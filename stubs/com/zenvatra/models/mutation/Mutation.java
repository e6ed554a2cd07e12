// Stand-in for the host engine: mutation.
package com.zenvatra.models.mutation;

import com.zenvatra.models.SomlSchema;

import java.util.List;

public class Mutation {
    private final SomlSchema schema;
    private final List<Change> changes;

    public Mutation(SomlSchema schema, List<Change> changes) {
        this.schema = schema;
        this.changes = changes;
    }

    public List<Change> getChanges() {
        return changes;
    }

    public SomlSchema getSchema() {
        return schema;
    }
}
