/*
 * Read-only view of an organization unit: its Uuid, name and role.
 */
package com.hp.systinet.pushnotification.api.resolver;

import com.hp.systinet.repository.sdm.properties.Uuid;

public interface OrganizationUnitInfo {

    Uuid getUuid();

    String getName();

    String getRole();
}
