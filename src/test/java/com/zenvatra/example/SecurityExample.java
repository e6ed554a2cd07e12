/*
 * Builds a small RBAC example: a Document shape with a Report subtype, two roles whose write
 * actions carry where filters, and an in-memory Jena store seeded with two documents. main turns
 * three command-line values into a JWT security context. From that context it derives the
 * effective roles and their filter constraints, with ${email} filled from the token. It then asks
 * whether legacy validation applies and runs the partial-update visitor on a delete and an update
 * of each document. run lets a caller's visitor add steps to an UpdateExecution and then executes
 * every step against the same store. messages and report read back whatever those steps wrote
 * under blank-node subjects. The test classes reuse these helpers.
 */
package com.zenvatra.example;

import com.zenvatra.graphql.compiler.RbacPartialUpdateVisitor;
import com.zenvatra.graphql.responder.UpdateExecution;
import com.zenvatra.graphql.responder.UpdateStep;
import com.zenvatra.graphql.responder.ValidationUpdateStep;
import com.zenvatra.graphql.responder.validation.MutationActiveValidator;
import com.zenvatra.models.Constraint;
import com.zenvatra.models.Constraints;
import com.zenvatra.models.InvalidSchemaException;
import com.zenvatra.models.PropertyShape;
import com.zenvatra.models.Role;
import com.zenvatra.models.RoleAction;
import com.zenvatra.models.Roles;
import com.zenvatra.models.Shape;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.models.extensions.SchemaExtension;
import com.zenvatra.models.mutation.Change;
import com.zenvatra.models.mutation.DeleteMutation;
import com.zenvatra.models.mutation.UpdateMutation;
import com.zenvatra.rbac.SecurityContext;
import com.zenvatra.rbac.jwt.Jwt;
import com.zenvatra.rbac.jwt.JwtClaimMapping;
import com.zenvatra.rbac.util.RbacUtils;
import com.zenvatra.rbac.util.RolesProviderUtil;
import com.zenvatra.rbac.validator.RbacConstraintsValidationContext;
import com.zenvatra.soaas.plugin.PluginsManager;
import com.zenvatra.sparql.SparqlEndpoint;
import com.zenvatra.sparql.SparqlInvoker;
import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.jena.query.Dataset;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.update.UpdateAction;

public final class SecurityExample {
    /**
     * Used as the BASE of the seed insert, so <doc1> there is BASE + "doc1"; main and the tests
     * build entity IRIs the same way.
     */
    public static final String BASE = "http://example.com/data/";
    /**
     * Bound to the voc: prefix in the seed data, so voc:owner is VOCABULARY + "owner".
     */
    public static final String VOCABULARY = "http://example.com/vocab#";

    /**
     * tags is the only property built with true, and FilteredActionParserTest expects an EQ filter
     * on it to be rejected as used with a collection.
     */
    public static SomlSchema schema() {
        Shape report = new Shape("Report", new PropertyShape("title", false), new PropertyShape("owner", false),
                new PropertyShape("period", false));
        Shape document = new Shape("Document", new PropertyShape("title", false),
                new PropertyShape("owner", false), new PropertyShape("status", false), new PropertyShape("tags", true));
        document.getSubTypes().add(report);
        Roles roles = new Roles();
        // ${email} stays a placeholder in the parsed filter until
        // RbacUtils.replaceContextVariables fills it per user, as RbacUtilsTest shows.
        roles.add(new Role("editor", List.of(new RoleAction("Document/title/write",
                "(where: {owner: {EQ: ${email}}})")), List.of()), true);
        roles.add(new Role("reviewer", List.of(new RoleAction("Document/status/write",
                "(where: {status: {EQ: \"draft\"}})")), List.of()), true);
        // The "email" entry matches the ${email} variable used by the editor filter.
        return new SomlSchema(new SomlSchema.Prefixes(BASE, VOCABULARY), Map.of("email", "string"),
                Map.of("rbac", true), roles, document, report);
    }

    /**
     * Each plugin that accepts the schema post-processes it in place; FilteredActionParserTest
     * expects bad role filters to surface here as an InvalidSchemaException, and the other tests
     * read parsed filters off the actions only after this call.
     */
    public static void loadExtensions(SomlSchema schema) {
        PluginsManager.loadPlugins(SchemaExtension.class).stream()
                .filter(extension -> extension.canHandle(schema))
                .forEach(extension -> extension.postBaseSchemaMergeProcessing(schema));
    }

    /**
     * roles is split on commas with no trimming, so "editor, reviewer" yields " reviewer", and an
     * empty string yields a list holding one empty string.
     */
    public static Claims claims(String username, String email, String roles) {
        return Jwts.claims().add("preferred_username", username).add("email", email)
                .add("roles", List.of(roles.split(","))).build();
    }

    public static Dataset store() {
        Dataset store = DatasetFactory.createTxnMem();
        UpdateAction.parseExecute("BASE <" + BASE + "> PREFIX voc: <" + VOCABULARY + "> INSERT DATA {"
                + " <doc1> a voc:Document ; voc:owner \"alice@example.com\" ; voc:status \"draft\" ."
                + " <doc2> a voc:Document ; voc:owner \"bob@example.com\" ; voc:status \"published\" . }", store);
        return store;
    }

    /**
     * The visitor must add its steps before anything executes, because the steps are read only
     * afterwards.
     */
    public static UpdateExecution run(Dataset store, List<UpdateStep> hostSteps,
            final Consumer<RbacPartialUpdateVisitor.Context> visit) {
        UpdateExecution execution = new UpdateExecution(new SparqlEndpoint(store),
                SparqlInvoker.ConnectionReusePolicy.REUSE, hostSteps);
        visit.accept(new RbacPartialUpdateVisitor.Context(execution));
        // Host steps and visitor steps run in list order against the one dataset, so each step
        // sees the earlier steps' writes; a query Jena cannot parse throws here.
        execution.getUpdateSteps().forEach(step -> UpdateAction.parseExecute(step.getQuery(), store));
        return execution;
    }

    /**
     * The seed data has no blank-node subjects, so every row found here was written by an executed
     * step; getLiteral throws if such an object is not a literal.
     */
    public static List<String> messages(Dataset store) {
        List<String> messages = new ArrayList<>();
        try (QueryExecution query = QueryExecution.dataset(store)
                .query("SELECT ?p ?m WHERE { ?s ?p ?m FILTER isBlank(?s) }").build()) {
            query.execSelect().forEachRemaining(row -> messages.add(row.get("p") + " " + row.getLiteral("m").getString()));
        }
        return messages;
    }

    /**
     * Expects username, email and comma-separated role names as the first three arguments; fewer
     * throws ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) {
        SomlSchema schema = schema();
        // A schema with bad role filters is reported and main carries on with the schema as it
        // stands.
        try {
            loadExtensions(schema);
        } catch (InvalidSchemaException ex) {
            ex.getResponse().getErrors().forEach(error -> System.out.println(error.toSerializedString()));
        }
        SecurityContext user = new SecurityContext(new Jwt(claims(args[0], args[1], args[2]), JwtClaimMapping.DEFAULTS));
        // RolesProviderUtilTest shows token roles that no schema role names are dropped here and
        // the token's order is kept.
        List<Role> roles = RolesProviderUtil.getEffectiveUserRoles(user, schema.getRbac().getRoles());
        System.out.println("user " + user.getJwt().getUsername() + ", authorities " + RolesProviderUtil.getRoles(user)
                + ", effective RBAC roles " + roles.stream().map(Role::getName).toList());
        Set<Constraint> constraints = RbacUtils.replaceContextVariables(roles.stream()
                .flatMap(role -> role.getActions().stream())
                .filter(action -> action.getActionFilter() != null)
                .map(action -> new Constraint(action.getObject(), action.getActionFilter()))
                .collect(Collectors.toCollection(LinkedHashSet::new)), new RbacConstraintsValidationContext(user));
        // Checks against an execution with no steps over a fresh store; RbacUtilsTest shows a
        // store that does not list the tx-rollback plugin gives true and the answer is kept until
        // RbacUtils.reset().
        boolean legacyMode = RbacUtils.isLegacyValidation(run(store(), List.of(), context -> { }),
                new MutationActiveValidator.ActiveValidationContext());
        System.out.println("constraints " + constraints.stream().map(Constraint::getFilter).toList()
                + ", legacy validation " + legacyMode);
        Shape document = schema.getObjects().get("Document");
        // One visitor serves every operation below.
        RbacPartialUpdateVisitor visitor = new RbacPartialUpdateVisitor(legacyMode);
        // With the two constraints from the example above, doc1 satisfies both and is allowed.
        // doc2 (bob, published) satisfies neither, so both its delete and its update are stopped.
        for (String entity : List.of(BASE + "doc1", BASE + "doc2")) {
            Change delete = new Change(entity, "DELETE", document, constraints, null, null, "1:1");
            report(entity, "DELETE", run(store(), List.of(),
                    context -> visitor.visit(new DeleteMutation(schema, List.of(delete), document,
                            new Constraints(constraints), "1:1"), context)));
            Change update = new Change(entity, "UPDATE", document, constraints, null, null, "1:1");
            // The host step names the same entity as the change, which
            // RbacPartialUpdateVisitorTest shows an UPDATE requires.
            report(entity, "UPDATE", run(store(), List.of(new UpdateStep(entity,
                    "INSERT DATA { <" + entity + "> <" + VOCABULARY + "title> \"Edited\" }")),
                    context -> visitor.visit(new UpdateMutation(schema, List.of(update)), context)));
        }
    }

    /**
     * Prints only the visitor's validation steps, then the outcome; no blank-node message in the
     * store means the operation passed.
     */
    private static void report(String entity, String operation, UpdateExecution execution) {
        execution.getUpdateSteps().stream().filter(ValidationUpdateStep.class::isInstance)
                .forEach(step -> System.out.println(step.getQuery()));
        // The cast holds because run always builds the execution on a SparqlEndpoint.
        List<String> messages = messages(((SparqlEndpoint) execution.getEndpoint()).getDataset());
        System.out.println(operation + " " + entity + ": " + (messages.isEmpty() ? "allowed" : "stopped, " + messages) + "\n");
    }
}
