// Stand-in for the host engine: schema errors.
package com.zenvatra.models.extensions;

import java.util.ArrayList;
import java.util.List;

public class OperationResponse {
    private final List<QueryValidationMessage> errors = new ArrayList<>();

    public void addErrorMessage(String key, Object... args) {
        errors.add(QueryValidationMessage.error(null, key, args));
    }

    public boolean isValid() {
        return errors.isEmpty();
    }

    public List<QueryValidationMessage> getErrors() {
        return errors;
    }
}
