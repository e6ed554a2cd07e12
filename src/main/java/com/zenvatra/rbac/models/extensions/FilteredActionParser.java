/*
 * Turns the filter strings on role actions in a merged schema into parsed action filters, and
 * reports any failures together as one schema error. The work runs in three passes over the
 * actions and not-actions of each non-null role. First, wildcard actions that carry a filter are
 * expanded into one duplicate per matching object and property. Next, the first-level selections
 * in each filter are checked against the shapes that the action's object resolves to. Last, the
 * remaining filters are parsed into a SimpleActionFilter. All passes share one OperationResponse
 * that collects error messages, and one set of invalidated actions that the last pass skips.
 */
package com.zenvatra.rbac.models.extensions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.Streams;
import com.zenvatra.graphql.parser.exceptions.InvalidOperationException;
import com.zenvatra.models.InvalidSchemaException;
import com.zenvatra.models.PropertyShape;
import com.zenvatra.models.Role;
import com.zenvatra.models.RoleAction;
import com.zenvatra.models.Roles;
import com.zenvatra.models.Shape;
import com.zenvatra.models.SimpleActionFilter;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.models.extensions.OperationResponse;
import com.zenvatra.models.extensions.SchemaExtension;
import com.zenvatra.models.query.ExpressionValue;
import com.zenvatra.models.query.Query;
import com.zenvatra.rbac.util.RbacFilterToParsedQueryHelper;
import com.zenvatra.rbac.util.RbacUtils;
import com.zenvatra.soaas.plugin.Order;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Order(3200)
public class FilteredActionParser implements SchemaExtension {

    private static final Logger LOGGER = LoggerFactory.getLogger(FilteredActionParser.class);

    /**
     * Message template keys for addErrorMessage. Each is given the role name and the action name,
     * and the not-parsed key also gets a short reason text.
     */
    private static final String RBAC_ROLE_ACTION_FILTER_NOT_PARSED = "rbac.role.action.filter.not.parsed";
    private static final String INVALID_SYNTAX = "rbac.role.action.invalid.syntax";
    private static final String OPERAND_NOT_COMPATIBLE_WITH_COLLECTION = "rbac.role.action.use.filter.equals.notEquals.with.collection";

    @Override
    public boolean canHandle(final SomlSchema somlSchema) {
        // Both the type list and the config must be non-empty, or this extension does nothing for
        // the schema.
        return !somlSchema.getTypes().isEmpty() && !somlSchema.getConfig().isEmpty();
    }

    @Override
    public void postBaseSchemaMergeProcessing(final SomlSchema somlSchema) {
        // Expansion must come first so that the generated duplicates are in the role lists when
        // the validation and parsing passes walk them.
        processWildcardInObjectsAndProperties(somlSchema);
        final OperationResponse response = new OperationResponse();
        //actions whose filters failed validation are skipped when parsing
        final Set<RoleAction> invalidated = new HashSet<>();
        // Validation runs before parsing so that actions whose selections do not fit their shapes
        // are already in the invalidated set and are never parsed.
        validateFilteredAction(somlSchema.getRbac().getRoles(), response, invalidated, somlSchema);
        final RbacFilterToParsedQueryHelper parseHelper = new RbacFilterToParsedQueryHelper(somlSchema);
        final Roles roles = somlSchema.getRbac().getRoles();
        // Null role entries are skipped here, as in the other passes.
        roles.forEach((roleName, role) -> {
            if (role != null) {
                role.getActions().forEach(action -> parseActionFilter(action, parseHelper, response, invalidated));
                role.getNotActions().forEach(action -> parseActionFilter(action, parseHelper, response, invalidated));
            }
        });
        // Errors from the validation and parsing passes build up in one response, so every failing
        // role is reported in a single exception after all roles are processed.
        if (!response.isValid()) {
            throw new InvalidSchemaException("Parsing of RBAC Filters failed", response);
        }

    }

    private void validateFilteredAction(final Roles roles, final OperationResponse response, final Set<RoleAction> invalidated, final SomlSchema somlSchema) {

        for (final Role role : roles.values()) {

            if (role == null) {
                continue;
            }
            // Only actions with a filter are checked. Both the wildcard source actions and their
            // generated duplicates are in these lists, so both are checked.
            Streams.concat(role.getActions().stream(), role.getNotActions().stream())
                    .filter(RoleAction::hasFilter)
                    .forEach(action -> filterHasAccessToSelections(action, response, invalidated, somlSchema));
        }
    }

    private void processWildcardInObjectsAndProperties(final SomlSchema somlSchema) {
        final Roles roles = somlSchema.getRbac().getRoles();
        roles.values()
                .stream()
                .filter(Objects::nonNull)
                .forEach(role -> {
                    // The source actions stay in their lists and the duplicates are appended to
                    // them. This is why later passes see both and must tell them apart.
                    final List<RoleAction> newRoleActions = processWildcardActions(role.getActions().stream().filter(RoleAction::isActionRegexWithFilter).toList(), somlSchema);
                    final List<RoleAction> newRoleNotActions = processWildcardActions(role.getNotActions().stream().filter(RoleAction::isActionRegexWithFilter).toList(), somlSchema);
                    if (!newRoleActions.isEmpty() || !newRoleNotActions.isEmpty()) {
                        role.getActions().addAll(newRoleActions);
                        role.getNotActions().addAll(newRoleNotActions);
                    }
                });
    }


    private List<RoleAction> processWildcardActions(final List<RoleAction> roleActions, final SomlSchema somlSchema) {

        final List<RoleAction> newRoleActions = new ArrayList<>();
        for (final RoleAction action : roleActions) {
            if (action.isActionRegexWithFilter()) {
                // Each resolved shape is crossed with its resolved properties. For example, 2
                // shapes with 3 matching properties each give 6 new actions.
                final Collection<Shape> resolvedObjects = RbacUtils.resolveQueryableShapes(somlSchema.getObjects(), action.getObject());
                for (final Shape shape : resolvedObjects) {
                    final List<String> resolvedProperties = resolveProperties(shape.getId(), action, somlSchema);
                    for (final String property : resolvedProperties) {
                        final RoleAction newAction = action.createDuplicate();
                        newAction.setObject(shape.getId());
                        newAction.setProperty(property);
                        // The back-link marks the action as generated, and checkAccessToSelection
                        // uses it to suppress error reports for duplicates.
                        newAction.setWildcardGeneratedSourceAction(action);
                        newRoleActions.add(newAction);
                    }
                }
            }
        }
        return newRoleActions;
    }

    private void filterHasAccessToSelections(final RoleAction roleAction, final OperationResponse response, final Set<RoleAction> invalidated, final SomlSchema somlSchema) {
        try {
            final Collection<Shape> shapes = RbacUtils.resolveQueryableShapes(somlSchema.getObjects(), roleAction.getObject());
            // Selection names from the filter are turned into short IRIs so they can be looked up
            // as shape properties.
            final Set<String> selections = RbacUtils.getFirstLevelSelection(roleAction.getFilter());
            selections.stream()
                    .map(somlSchema.getPrefixes()::nameToShortIri)
                    .forEach(checkAccessToSelection(roleAction, response, invalidated, shapes));
        } catch (JsonProcessingException ex) {
            // The action is not added to the invalidated set, so the parse pass still tries this
            // filter and reports its syntax problem there.
            LOGGER.error("Could not evaluate if filter is applicable for selection:\n, {}", ex.getMessage());
            //error processing the filter will be reported downstream
        }
    }

    private Consumer<String> checkAccessToSelection(final RoleAction roleAction, final OperationResponse response, final Set<RoleAction> invalidated, final Collection<Shape> shapes) {
        return whereSel -> {
            final Set<String> incompatible = collectIncompatibleShapes(shapes, whereSel);
            if (incompatible.isEmpty()) {
                return;
            }
            // The action is invalidated even when no message follows. This keeps generated
            // duplicates and non-user-defined actions with unfitting selections out of the parse
            // pass.
            invalidated.add(roleAction);
            if (roleAction.getWildcardGeneratedSourceAction() == null) { //wildcard generated actions are not reported
                final String templateKey;
                if (isIfTypeClause(whereSel)) { //filters using _if type checks are reported under their own key
                    templateKey = "rbac.role.action.filter.ifType.notApplicable";
                } else {
                    templateKey = "rbac.role.action.filter.notApplicable";
                }
                // Errors are not reported for actions in roles their container does not track, but
                // the action stays invalidated.
                if(isNotUserDefinedAction(roleAction)) {
                    return;
                }
                response.addErrorMessage(templateKey, roleAction.getContainedIn().getName(), roleAction.getFilter(), roleAction.getObject(), incompatible, whereSel);
            }
        };
    }

    /**
     * Returns true only when the action's role and that role's container are both present and the
     * container does not track the role's name. If either is null, the action counts as
     * user-defined and its errors are reported.
     */
    private static boolean isNotUserDefinedAction(RoleAction roleAction) {
        return roleAction.getContainedIn() != null
					&& roleAction.getContainedIn().getContainedIn() != null
					&& !roleAction.getContainedIn().getContainedIn().isTracked(roleAction.getContainedIn().getName());
    }

    /**
     * A selection that starts with "_if" is checked as a subtype test; any other selection is
     * checked as a property name.
     */
    private Set<String> collectIncompatibleShapes(final Collection<Shape> shapes, final String whereSel) {
        final Set<String> incompatible;
        if (isIfTypeClause(whereSel)) {
            incompatible = collectShapesIncompatibleWithIfFilterCheck(shapes, whereSel);
        } else {
            incompatible = collectShapesIncompatibleWithSelection(shapes, whereSel);
        }
        return incompatible;
    }

    private boolean isIfTypeClause(final String whereSel) {
        return whereSel.startsWith("_if");
    }

    private Set<String> collectShapesIncompatibleWithSelection(final Collection<Shape> shapes, final String prop) {
        // A shape is incompatible when it has no property under the selection name. For example,
        // shapes A and B where only A has the property give the set containing B's id.
        return shapes.stream()
                .filter(shape -> shape.getProperty(prop).isEmpty())
                .map(Shape::getId)
                .collect(Collectors.toSet());
    }

    private Set<String> collectShapesIncompatibleWithIfFilterCheck(final Collection<Shape> shapes, final String ifClause) {
        // The type id is the selection without its leading "_if", so "_ifManager" is checked as
        // "Manager".
        final String checkedType = ifClause.replaceFirst("_if", "");
        final Set<String> incompatible = new HashSet<>();
        for (final Shape shape : shapes) {
            // Only the shapes returned by getSubTypes are compared, by exact id. A shape whose id
            // equals the checked type is still incompatible unless it also appears among its own
            // subtypes.
            final boolean hasSuchChild = shape.getSubTypes().stream().anyMatch(subShape -> subShape.getId().equals(checkedType));
            if (!hasSuchChild) {
                incompatible.add(shape.getId());
            }
        }
        return incompatible;
    }

    private List<String> resolveProperties(final String object, final RoleAction action, final SomlSchema somlSchema) {
        if (action.isPropertyRegex()) {
            // String.matches needs the whole property name to match the expression built from the
            // action's property pattern. The names come from all of the object's properties.
            return somlSchema.getObjects().get(object).getAllProperties().values().stream()
                    .map(PropertyShape::getName)
                    .filter(name -> name.matches(RbacUtils.toExpression(action.getProperty())))
                    .toList();
        } else {
            // A non-regex property is passed through unchanged, even when the shape has no
            // property by that name.
            return Collections.singletonList(action.getProperty());
        }
    }

    private void parseActionFilter(RoleAction action, final RbacFilterToParsedQueryHelper parseHelper, final OperationResponse response, final Set<RoleAction> invalidated) {
        // Wildcard source actions are skipped because their generated duplicates carry the
        // concrete object and property to parse against.
        if (invalidated.contains(action) || !action.hasFilter() || action.isActionRegexWithFilter()) {
            return;
        }
        try {
            final Query parsedQuery = parseHelper.parseRbacFilter(action);
            // A null result leaves the action without a parsed filter and adds no error.
            if (parsedQuery == null) {
                // nothing parsed, the action is left as it is
                return;
            }
            if (!parsedQuery.isValid()) {
                if (!isNotUserDefinedAction(action)) {
                    response.addErrorMessage(RBAC_ROLE_ACTION_FILTER_NOT_PARSED, action.getContainedIn().getName(), action.getAction(), "query not valid");
                }
                invalidated.add(action);
            } else {

                final Optional<ExpressionValue<Object>> where = parsedQuery.getArguments().getWhere();
                // When the query has no where clause, the filter expression is stored as null, but
                // the where selections are still kept.
                ExpressionValue<Object> filter = null;
                if (where.isPresent()) {
                    filter = where.get();
                }
                action.setActionFilter(new SimpleActionFilter(filter, parsedQuery.getWhereSelections()));
            }
        } catch (InvalidOperationException | NullPointerException ex) {
            // A NullPointerException thrown during parsing is handled the same way as an invalid
            // operation.
            if(!isNotUserDefinedAction(action)) {
                // The exception text decides which key is used. A collection-operand message gets
                // its own key, and anything else is reported as a syntax error.
                if (ex.getMessage().contains(" could not be used with collection")) {
                    response.addErrorMessage(OPERAND_NOT_COMPATIBLE_WITH_COLLECTION, action.getContainedIn().getName(), action.getAction());
                } else {
                    response.addErrorMessage(INVALID_SYNTAX, action.getContainedIn().getName(), action.getAction());
                }
            }
            // The action is invalidated whether or not an error was reported for it.
            invalidated.add(action);
        }
    }


}
