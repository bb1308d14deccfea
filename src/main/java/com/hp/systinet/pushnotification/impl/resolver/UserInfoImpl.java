/*
 * Holds the details of a person that a recipient was resolved from: a display role, a full name
 * and an optional role key, each set once in a constructor.
 */
package com.hp.systinet.pushnotification.impl.resolver;

import com.hp.systinet.pushnotification.api.resolver.ResolverInfo;
import com.hp.systinet.pushnotification.api.resolver.UserInfo;

import org.apache.commons.lang.Validate;

public final class UserInfoImpl extends ResolverInfo implements UserInfo {
    private String role;

    private String roleKey;
    
    private String fullName;

    public UserInfoImpl(final String role, final String fullName, String roleKey) {
        super();
        // Role and full name must be non-null or IllegalArgumentException is thrown; roleKey may
        // be null, as the two-argument constructor passes it.
        Validate.notNull(role);
        Validate.notNull(fullName);
        this.roleKey = roleKey;
        this.role = role;
        this.fullName = fullName;
    }
    
    public UserInfoImpl(final String role, final String fullName) {
        this(role, fullName, null);
    }

    @Override
    public String getId() {
        // The id is the role alone, without the name or the role key.
        return role;
    }

    public String getRole() {
        return role;
    }
    
    public String getRoleKey(){
    	return roleKey;
    }

    public String getFullName() {
        return fullName;
    }
}
