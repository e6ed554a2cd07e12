// Stand-in for the host engine: store-side validators.
package com.zenvatra.graphql.responder.validation;

import com.zenvatra.sparql.SparqlInvoker;

public interface MutationActiveValidator {
    class ActiveValidationContext {
        private final SparqlInvoker sparqlInvoker = new SparqlInvoker();

        public SparqlInvoker getSparqlInvoker() {
            return sparqlInvoker;
        }
    }
}
