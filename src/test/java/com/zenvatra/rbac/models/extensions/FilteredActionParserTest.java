/*
 * Adds roles with good and bad filters to the example schema and expects loading the extensions to
 * reject it with one error per bad role. Each error is keyed by the role name. The good filter is
 * still expected to be parsed into an AND tree with voc:-prefixed keys, and a wildcard action's
 * filter to be copied onto each action it expands to.
 */
package com.zenvatra.rbac.models.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zenvatra.example.SecurityExample;
import com.zenvatra.models.InvalidSchemaException;
import com.zenvatra.models.Role;
import com.zenvatra.models.RoleAction;
import com.zenvatra.models.Roles;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.models.extensions.QueryValidationMessage;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class FilteredActionParserTest {
    @Test
    void checksAndParsesTheRoleFiltersWhenTheSchemaLoads() {
        SomlSchema schema = SecurityExample.schema();
        Roles roles = schema.getRbac().getRoles();
        // Fields are separated only by newlines, and NEQ takes a number.
        RoleAction valid = new RoleAction("Document/title/read", "(where: {\n owner: {EQ: \"x\"}\n status: {NEQ: 3}\n})");
        RoleAction wildcard = new RoleAction("*/t*/read", "(where: {owner: {EQ: \"x\"}})");
        roles.add(new Role("valid", List.of(valid, wildcard), List.of()), true);
        // pages is not a property of Document, so the filter is expected to be not applicable;
        // pages0 in the next role fails the same way.
        roles.add(role("lacking", "Document", "(where: {\n title: {EQ: \"x\"}\n pages: {GT: 3}\n})"), true);
        roles.add(role("zeroDigit", "Document", "(where: {pages0: {EQ: 1}})"), true);
        // Report is a subtype of Document, and an _ifDocument branch on it is expected to be
        // rejected.
        roles.add(role("ifType", "Report", "(where: {_ifDocument: {title: {EQ: \"x\"}}})"), true);
        // The outer brace is never closed, which should give a syntax error.
        roles.add(role("syntax", "Document", "(where: {title: {EQ: \"x\"})"), true);
        roles.add(role("collection", "Document", "(where: {tags: {EQ: \"x\"}})"), true);
        // Roles added with false are expected to raise no error; engineNested's not-action is
        // expected to keep a null filter.
        roles.add(role("engine", "Document", "(where: {pages: {EQ: 1}})"), false);
        roles.add(role("engineNested", "Document", "(where: {owner: {pages: {EQ: 1}}})"), false);

        InvalidSchemaException ex = assertThrows(InvalidSchemaException.class,
                () -> SecurityExample.loadExtensions(schema));

        // toMap throws on a repeated role name, so this also requires exactly one error per bad
        // role.
        assertEquals(Map.of("lacking", "rbac.role.action.filter.notApplicable",
                "zeroDigit", "rbac.role.action.filter.notApplicable",
                "ifType", "rbac.role.action.filter.ifType.notApplicable",
                "syntax", "rbac.role.action.invalid.syntax",
                "collection", "rbac.role.action.use.filter.equals.notEquals.with.collection"),
                ex.getResponse().getErrors().stream()
                        .collect(Collectors.toMap(error -> (String) error.arguments()[0], QueryValidationMessage::key)));
        assertNull(roles.get("engineNested").getNotActions().getFirst().getActionFilter());
        assertEquals("AND: {voc:owner: {EQ: \"x\"}, voc:status: {NEQ: 3}}", valid.getActionFilter().toString());
        // Compares by identity with the wildcard action and skips expanded actions without a
        // filter.
        assertEquals(List.of("Document/title/read", "Document/tags/read", "Report/title/read"),
                roles.get("valid").getActions().stream()
                        .filter(action -> action.getWildcardGeneratedSourceAction() == wildcard && action.getActionFilter() != null)
                        .map(RoleAction::getAction).toList());
    }

    /**
     * The filter goes into the not-actions list, on the object's title/read action.
     */
    private static Role role(String name, String object, String filter) {
        return new Role(name, List.of(), List.of(new RoleAction(object + "/title/read", filter)));
    }
}
