// Stand-in for the host platform's security context: who the current call runs as.
package com.hp.systinet.security.auth;

import com.hp.systinet.security.SecurityManagerImpl;

public class SecurityContext {
    private final String name;

    public SecurityContext(String name) {
        this.name = name;
    }

    /** The context on top of this thread's stack. */
    public static SecurityContext current() {
        return SecurityManagerImpl.instance().peekSecurityContext();
    }

    public String getName() {
        return name;
    }
}
