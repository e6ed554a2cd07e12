// Stand-in for the host engine: filter visitor.
package com.zenvatra.models;

import com.zenvatra.models.query.ExpressionValue;

public interface FilterVisitor<C> {
    ExpressionValue<Object> visit(ExpressionValue<Object> expression, C context);
}
