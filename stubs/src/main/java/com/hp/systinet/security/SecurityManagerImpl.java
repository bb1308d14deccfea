// Stand-in for the host platform's security manager: a per-thread stack of security contexts.
package com.hp.systinet.security;

import com.hp.systinet.security.auth.SecurityContext;

import java.util.ArrayDeque;
import java.util.Deque;

public final class SecurityManagerImpl {
    private static final SecurityManagerImpl INSTANCE = new SecurityManagerImpl();

    /** Who a thread runs as when nothing was pushed. */
    private static final SecurityContext ANONYMOUS = new SecurityContext("systinet:anonymous");

    private final ThreadLocal<Deque<SecurityContext>> stack = new ThreadLocal<Deque<SecurityContext>>() {
        @Override
        protected Deque<SecurityContext> initialValue() {
            return new ArrayDeque<SecurityContext>();
        }
    };

    public static SecurityManagerImpl instance() {
        return INSTANCE;
    }

    public void pushSecurityContext(SecurityContext context) {
        stack.get().push(context);
    }

    public void popSecurityContext() {
        stack.get().pop();
    }

    public SecurityContext peekSecurityContext() {
        SecurityContext top = stack.get().peek();
        return top != null ? top : ANONYMOUS;
    }
}
