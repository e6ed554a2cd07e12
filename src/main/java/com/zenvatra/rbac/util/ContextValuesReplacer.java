/*
 * Walks a filter expression tree and replaces each string value written entirely as ${name} with
 * the claim value of that name from the validation context. Every node is rebuilt with its key and
 * recursively processed children, and other values pass through unchanged.
 */
package com.zenvatra.rbac.util;

import com.zenvatra.models.FilterVisitor;
import com.zenvatra.models.query.ExpressionValue;
import com.zenvatra.rbac.validator.RbacConstraintsValidationContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContextValuesReplacer implements FilterVisitor<ContextValuesReplacer.ContextValuesReplacerContext> {
    /**
     * Only a whole-value placeholder matches: "${tenant}" captures tenant, while "id-${tenant}"
     * stays plain text.
     */
    private static final Pattern CONTEXT_VARIABLE = Pattern.compile("^\\$\\{(.+)}$");

    @Override
    public ExpressionValue<Object> visit(final ExpressionValue<Object> expression,
            final ContextValuesReplacerContext context) {
        Object value = expression.getValue();
        if (value instanceof String text) {
            final Matcher matcher = CONTEXT_VARIABLE.matcher(text);
            if (matcher.matches()) {
                // The replacement takes whatever type the claim holds, so a string node can become
                // a number or a list.
                value = context.getValidationContext().getContextValue(matcher.group(1));
            }
        }
        // A new node is returned rather than changing the input, leaving the original expression
        // untouched.
        return new ExpressionValue<>(expression.getKey(), value, expression.getChildren().stream()
            .map(child -> visit(child, context))
            .toList());
    }

    /**
     * Carries the validation context through the recursive visit.
     */
    public static class ContextValuesReplacerContext {
        private final RbacConstraintsValidationContext validationContext;

        public ContextValuesReplacerContext(final RbacConstraintsValidationContext validationContext) {
            this.validationContext = validationContext;
        }

        public RbacConstraintsValidationContext getValidationContext() {
            return validationContext;
        }
    }
}
