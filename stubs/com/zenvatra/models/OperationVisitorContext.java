// Stand-in for the host engine: visitor context.
package com.zenvatra.models;

public interface OperationVisitorContext {
}
