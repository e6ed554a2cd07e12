// Stand-in for the host engine: CREATE mutation.
package com.zenvatra.models.mutation;

import com.zenvatra.models.SomlSchema;

import java.util.List;

public class CreateMutation extends Mutation {
    public CreateMutation(SomlSchema schema, List<Change> changes) {
        super(schema, changes);
    }
}
