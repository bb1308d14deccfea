// Stand-in for the host platform's document store security: hands out the administrator's session.
package com.systinet.platform.security;

import com.systinet.platform.Session;

public final class SecurityManager {
    private SecurityManager() {
    }

    public static Session getAdminSession() {
        return new Session();
    }
}
