/*
 * Read-only view of a user, giving a role and a full name.
 */
package com.hp.systinet.pushnotification.api.resolver;

public interface UserInfo {

    String getRole();

    String getFullName();
}
