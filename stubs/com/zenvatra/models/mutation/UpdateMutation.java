// Stand-in for the host engine: UPDATE mutation.
package com.zenvatra.models.mutation;

import com.zenvatra.models.SomlSchema;

import java.util.List;

public class UpdateMutation extends Mutation {
    public UpdateMutation(SomlSchema schema, List<Change> changes) {
        super(schema, changes);
    }
}
