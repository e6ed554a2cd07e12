// Stand-in for the host engine: compiler options.
package com.zenvatra.soaas.common.sparql;

public class OperationBuilderOptions {
}
