/*
 * Runs RbacPartialUpdateVisitor in both validation modes on deletes and updates of the seeded
 * documents and checks the messages the generated steps leave in the store. constraints registers
 * the filters as a role, reloads the extensions so they are parsed, and wraps each parsed filter
 * as a Document constraint. run builds a change for one entity plus a host step that inserts
 * nothing, and executes both through SecurityExample.run.
 */
package com.zenvatra.graphql.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvatra.example.SecurityExample;
import com.zenvatra.graphql.responder.UpdateExecution;
import com.zenvatra.graphql.responder.UpdateStep;
import com.zenvatra.models.Constraint;
import com.zenvatra.models.Constraints;
import com.zenvatra.models.Role;
import com.zenvatra.models.RoleAction;
import com.zenvatra.models.Shape;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.models.mutation.Change;
import com.zenvatra.models.mutation.DeleteMutation;
import com.zenvatra.models.mutation.UpdateMutation;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.jena.query.Dataset;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class RbacPartialUpdateVisitorTest {
    /**
     * JUnit's default per-method lifecycle gives each test and each parameterized invocation its
     * own schema, so the role that constraints adds does not leak into other tests.
     */
    private final SomlSchema schema = SecurityExample.schema();
    private final Shape document = schema.getObjects().get("Document");

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void writesTheMessageOnlyForTheEntityThatFailsTheFilter(boolean legacyMode) {
        // doc1 is owned by alice and passes; doc2 is owned by bob and must fail.
        Set<Constraint> owner = constraints("(where: {owner: {EQ: \"alice@example.com\"}})");
        String predicate = legacyMode ? RbacPartialUpdateUtils.LEGACY_PREDICATE : RbacPartialUpdateUtils.TX_ROLLBACK_PREDICATE;
        for (String operation : List.of("DELETE", "UPDATE")) {
            assertEquals(List.of(), messages(operation, "doc1", owner, legacyMode));
            List<String> messages = messages(operation, "doc2", owner, legacyMode);
            assertEquals(1, messages.size());
            // The message is the mode's predicate followed by a space and JSON text.
            assertTrue(messages.getFirst().startsWith(predicate + " {"), messages.getFirst());
            // The JSON carries the failure key with the operation as its first argument.
            assertTrue(messages.getFirst().contains("\"security.rbac.partialUpdate.failed\",\"arguments\":[\"" + operation), messages.getFirst());
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"DELETE", "UPDATE"})
    void joinsTwoConstraintsAndAddsNothingWithoutConstraints(String operation) {
        // doc1 (alice, draft) matches neither filter and still gets a single message. doc2 (bob,
        // published) matches only the status filter and gets none, so passing any one constraint
        // is enough.
        Set<Constraint> two = constraints("(where: {owner: {EQ: \"carol@example.com\"}})", "(where: {status: {EQ: \"published\"}})");
        assertEquals(1, messages(operation, "doc1", two, true).size());
        assertEquals(List.of(), messages(operation, "doc2", two, true));

        // Without constraints, as an empty set for DELETE or null for UPDATE, only the host step
        // remains, so the visitor adds nothing.
        Set<Constraint> none = operation.equals("DELETE") ? Set.of() : null;
        assertEquals(1, run(SecurityExample.store(), operation, "doc2", none, "doc2", true).getUpdateSteps().size());
        if (operation.equals("UPDATE")) {
            // An update whose host step names a different entity than the change is expected to be
            // rejected.
            assertThrows(IllegalArgumentException.class,
                    () -> run(SecurityExample.store(), operation, "doc2", two, "other", true));
        }
    }

    /**
     * Filters are readable as getActionFilter only after the reload parses them, so the role must
     * be added first.
     */
    private Set<Constraint> constraints(String... filters) {
        List<RoleAction> actions = Arrays.stream(filters).map(filter -> new RoleAction("Document/title/write", filter)).toList();
        schema.getRbac().getRoles().add(new Role("test", actions, List.of()), true);
        SecurityExample.loadExtensions(schema);
        return actions.stream().map(action -> new Constraint("Document", action.getActionFilter()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private List<String> messages(String operation, String entity, Set<Constraint> constraints,
            boolean legacyMode) {
        Dataset store = SecurityExample.store();
        // Using the entity as the host step's entity satisfies the UPDATE check shown above.
        run(store, operation, entity, constraints, entity, legacyMode);
        return SecurityExample.messages(store);
    }

    private UpdateExecution run(Dataset store, String operation, String entity,
            Set<Constraint> constraints, String hostStep, boolean legacyMode) {
        Change change = new Change(SecurityExample.BASE + entity, operation, document, constraints, null, null, null);
        RbacPartialUpdateVisitor visitor = new RbacPartialUpdateVisitor(legacyMode);
        // "INSERT DATA { }" changes nothing, so any message comes from the visitor's steps, though
        // the step still counts in getUpdateSteps.
        return SecurityExample.run(store, List.of(new UpdateStep(SecurityExample.BASE + hostStep, "INSERT DATA { }")),
                context -> {
                    if (operation.equals("DELETE")) {
                        visitor.visit(new DeleteMutation(schema, List.of(change), document, new Constraints(constraints), null), context);
                    } else {
                        visitor.visit(new UpdateMutation(schema, List.of(change)), context);
                    }
                });
    }
}
