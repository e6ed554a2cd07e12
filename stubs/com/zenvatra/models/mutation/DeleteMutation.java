// Stand-in for the host engine: DELETE mutation.
package com.zenvatra.models.mutation;

import com.zenvatra.models.Constraints;
import com.zenvatra.models.Shape;
import com.zenvatra.models.SomlSchema;

import java.util.List;

public class DeleteMutation extends Mutation {
    private final Shape responseTypeInstance;
    private final Constraints constraints;
    private final String location;

    public DeleteMutation(SomlSchema schema, List<Change> changes, Shape responseTypeInstance,
            Constraints constraints, String location) {
        super(schema, changes);
        this.responseTypeInstance = responseTypeInstance;
        this.constraints = constraints;
        this.location = location;
    }

    public Shape getResponseTypeInstance() {
        return responseTypeInstance;
    }

    public Constraints getConstraints() {
        return constraints;
    }

    public String getLocation() {
        return location;
    }
}
