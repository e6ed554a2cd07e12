/*
 * Checks that RbacUtils.replaceContextVariables fills ${email} from each user's claims through
 * that user's claim mapping and leaves the shared constraints unchanged. Also checks that
 * isLegacyValidation is true unless the store lists the tx-rollback plugin or cannot be queried,
 * and that its answer is kept between calls until reset.
 */
package com.zenvatra.rbac.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zenvatra.example.SecurityExample;
import com.zenvatra.graphql.responder.validation.MutationActiveValidator;
import com.zenvatra.models.Constraint;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.rbac.SecurityContext;
import com.zenvatra.rbac.jwt.Jwt;
import com.zenvatra.rbac.jwt.JwtClaimMapping;
import com.zenvatra.rbac.validator.RbacConstraintsValidationContext;
import io.jsonwebtoken.Jwts;

import java.util.List;
import java.util.Set;

import org.apache.jena.query.Dataset;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.rdf.model.ResourceFactory;
import org.junit.jupiter.api.Test;

class RbacUtilsTest {
    @Test
    void fillsTheContextVariablesOfSharedConstraintsWithEachUsersClaims() {
        SomlSchema schema = SecurityExample.schema();
        SecurityExample.loadExtensions(schema);
        Set<Constraint> shared = Set.of(new Constraint("Document",
                schema.getRbac().getRoles().get("editor").getActions().getFirst().getActionFilter()));
        // With this mapping the email variable is read from the "mail" claim.
        JwtClaimMapping renamed = new JwtClaimMapping();
        renamed.put("email", "mail");

        Set<Constraint> alice = RbacUtils.replaceContextVariables(shared, user(JwtClaimMapping.DEFAULTS, "email", "alice@example.com"));
        Set<Constraint> bob = RbacUtils.replaceContextVariables(shared, user(renamed, "mail", "bob@example.com"));

        assertEquals("AND: {voc:owner: {EQ: \"alice@example.com\"}}", alice.iterator().next().getFilter().toString());
        assertEquals("AND: {voc:owner: {EQ: \"bob@example.com\"}}", bob.iterator().next().getFilter().toString());
        // The shared constraint still holds the placeholder, so both results are new constraints.
        assertEquals("AND: {voc:owner: {EQ: \"${email}\"}}", shared.iterator().next().getFilter().toString());
        Constraint unfiltered = new Constraint("Document", null);
        // A constraint without a filter comes back as the same instance.
        assertSame(unfiltered, RbacUtils.replaceContextVariables(Set.of(unfiltered), user(renamed, "mail", "x")).iterator().next());
    }

    @Test
    void legacyValidationFollowsWhetherTheStoreListsTheTxRollbackPlugin() {
        // A store listing the tx-rollback plugin as a resource with a true listplugins literal.
        Dataset plugin = DatasetFactory.create();
        plugin.getDefaultModel().add(ResourceFactory.createResource("tx-rollback"),
                ResourceFactory.createProperty("http://www.zenvatra.com/owlim/system#listplugins"),
                ResourceFactory.createTypedLiteral(true));
        Dataset failing = DatasetFactory.createGeneral();
        // Closing the dataset makes the check fail, which is expected to count as legacy.
        failing.close();

        // Reset comes first because the answer is remembered: after the plugin store gives false,
        // an empty store also gives false until the next reset.
        RbacUtils.reset();
        assertEquals(true, legacy(DatasetFactory.create()));
        RbacUtils.reset();
        assertEquals(false, legacy(plugin));
        assertEquals(false, legacy(DatasetFactory.create()));
        RbacUtils.reset();
        assertEquals(true, legacy(failing));
        // Leaves no remembered answer for other tests.
        RbacUtils.reset();
    }

    private static RbacConstraintsValidationContext user(JwtClaimMapping mapping, String claim, String value) {
        return new RbacConstraintsValidationContext(new SecurityContext(new Jwt(Jwts.claims().add(claim, value).build(), mapping)));
    }

    private static boolean legacy(Dataset store) {
        return RbacUtils.isLegacyValidation(SecurityExample.run(store, List.of(), context -> { }),
                new MutationActiveValidator.ActiveValidationContext());
    }
}
