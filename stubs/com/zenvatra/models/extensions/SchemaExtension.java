// Stand-in for the host engine: schema plug-in.
package com.zenvatra.models.extensions;

import com.zenvatra.models.SomlSchema;

public interface SchemaExtension {
    boolean canHandle(SomlSchema schema);

    void postBaseSchemaMergeProcessing(SomlSchema schema);
}
