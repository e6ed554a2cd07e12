// Stand-in for the host engine: RBAC role.
package com.zenvatra.models;

import java.util.ArrayList;
import java.util.List;

public class Role {
    private final String name;
    private final List<RoleAction> actions;
    private final List<RoleAction> notActions;
    Roles containedIn;

    public Role(String name, List<RoleAction> actions, List<RoleAction> notActions) {
        this.name = name;
        this.actions = new ArrayList<>(actions);
        this.notActions = new ArrayList<>(notActions);
        actions.forEach(action -> action.containedIn = this);
        notActions.forEach(action -> action.containedIn = this);
    }

    public String getName() {
        return name;
    }

    public List<RoleAction> getActions() {
        return actions;
    }

    public List<RoleAction> getNotActions() {
        return notActions;
    }

    public Roles getContainedIn() {
        return containedIn;
    }
}
