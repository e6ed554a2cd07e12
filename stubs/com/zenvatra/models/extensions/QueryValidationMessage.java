// Stand-in for the host engine: validation message.
package com.zenvatra.models.extensions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public record QueryValidationMessage(String location, String key, Object[] arguments) {
    public static QueryValidationMessage error(String location, String key, Object[] arguments) {
        return new QueryValidationMessage(location, key, arguments);
    }

    public String toSerializedString() {
        try {
            return new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
