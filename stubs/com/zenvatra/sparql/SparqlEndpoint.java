// Stand-in for the GraphDB store: an in-memory Jena dataset.
package com.zenvatra.sparql;

import org.apache.jena.query.Dataset;

public class SparqlEndpoint {
    private final Dataset dataset;

    public SparqlEndpoint(Dataset dataset) {
        this.dataset = dataset;
    }

    public Dataset getDataset() {
        return dataset;
    }
}
