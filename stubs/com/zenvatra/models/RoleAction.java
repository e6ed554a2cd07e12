// Stand-in for the host engine: role action "Object/property/operation".
package com.zenvatra.models;

public class RoleAction {
    private String object;
    private String property;
    private final String operation;
    private final String filter;
    private RoleAction wildcardGeneratedSourceAction;
    private SimpleActionFilter actionFilter;
    Role containedIn;

    public RoleAction(String action, String filter) {
        String[] parts = action.split("/");
        this.object = parts[0];
        this.property = parts[1];
        this.operation = parts[2];
        this.filter = filter;
    }

    public String getAction() {
        return object + "/" + property + "/" + operation;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public boolean isPropertyRegex() {
        return property.contains("*");
    }

    public String getFilter() {
        return filter;
    }

    public boolean hasFilter() {
        return filter != null && !filter.isBlank();
    }

    public boolean isActionRegexWithFilter() {
        return (object.contains("*") || isPropertyRegex()) && hasFilter();
    }

    public RoleAction createDuplicate() {
        RoleAction duplicate = new RoleAction(getAction(), filter);
        duplicate.containedIn = containedIn;
        return duplicate;
    }

    public RoleAction getWildcardGeneratedSourceAction() {
        return wildcardGeneratedSourceAction;
    }

    public void setWildcardGeneratedSourceAction(RoleAction source) {
        this.wildcardGeneratedSourceAction = source;
    }

    public SimpleActionFilter getActionFilter() {
        return actionFilter;
    }

    public void setActionFilter(SimpleActionFilter actionFilter) {
        this.actionFilter = actionFilter;
    }

    public Role getContainedIn() {
        return containedIn;
    }
}
