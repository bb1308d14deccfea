// Stand-in for the host platform's ACL actions.
package com.hp.systinet.security.acl;

public enum Action {
    READ, WRITE, WRITE_ACL, WRITE_OWNERSHIP
}
