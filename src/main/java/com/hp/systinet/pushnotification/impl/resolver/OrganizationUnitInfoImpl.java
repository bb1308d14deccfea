/*
 * Holds the details of an organization unit that a recipient was resolved from: a required UUID, a
 * name, and optionally a display role and a role key. Values are set only in the constructors and
 * only read afterwards; getId combines the UUID with the role.
 */
package com.hp.systinet.pushnotification.impl.resolver;

import com.hp.systinet.pushnotification.api.resolver.OrganizationUnitInfo;
import com.hp.systinet.pushnotification.api.resolver.ResolverInfo;
import com.hp.systinet.repository.sdm.properties.Uuid;

import org.apache.commons.lang.Validate;

public final class OrganizationUnitInfoImpl extends ResolverInfo implements OrganizationUnitInfo {
    private Uuid artifactUuid;

    private String artifactName;

    private String role;

    private String roleKey;

    public OrganizationUnitInfoImpl(final Uuid artifactUuid, final String artifactName) {
        super();
        // Validate.notNull throws IllegalArgumentException for a null UUID, so getId can call
        // toString without a null check; the name may still be null.
        Validate.notNull(artifactUuid);
        this.artifactUuid = artifactUuid;
        this.artifactName = artifactName;
    }

    public OrganizationUnitInfoImpl(final Uuid artifactUuid, final String artifactName, final String role) {
        this(artifactUuid, artifactName);
        this.role = role;
    }

    public OrganizationUnitInfoImpl(final Uuid artifactUuid, 
    		final String artifactName, final String role, final String roleKey) {
        this(artifactUuid, artifactName);
        this.roleKey = roleKey;
        this.role = role;
    }

    public String getRoleKey(){
    	return roleKey;
    }
    
    public Uuid getUuid() {
        return artifactUuid;
    }

    public String getRole() {
        return role;
    }

    public String getName() {
        return artifactName;
    }

    @Override
    public String getId() {
        // Example: UUID u1 with role Technical Contact gives u1_Technical Contact, while a null
        // role leaves the id as just u1.
        String result = artifactUuid.toString();
        if (role != null) {
            result += "_" + role;
        }
        return result;
    }
}
