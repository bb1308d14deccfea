// Stand-in for the host platform's ACL entry: a principal and what it may do.
package com.hp.systinet.security.acl;

import java.util.Arrays;
import java.util.Collection;

public class PrincipalWithActions {
    private final String principal;
    private final PrincipalCategory principalCategory;
    private final Collection<Action> actions;

    public PrincipalWithActions(String principal, PrincipalCategory principalCategory, Action... actions) {
        this.principal = principal;
        this.principalCategory = principalCategory;
        this.actions = Arrays.asList(actions);
    }

    public String getPrincipal() {
        return principal;
    }

    public PrincipalCategory getPrincipalCategory() {
        return principalCategory;
    }

    public Collection<Action> getActions() {
        return actions;
    }
}
