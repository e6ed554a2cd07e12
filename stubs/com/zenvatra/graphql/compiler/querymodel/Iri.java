// Stand-in for the host engine: SPARQL IRI.
package com.zenvatra.graphql.compiler.querymodel;

public class Iri extends Value {
    public Iri(String iri) {
        super("<" + iri + ">");
    }
}
