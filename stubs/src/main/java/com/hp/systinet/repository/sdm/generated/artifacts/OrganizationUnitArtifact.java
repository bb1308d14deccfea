// Stand-in for the host platform's organization unit artifact type.
package com.hp.systinet.repository.sdm.generated.artifacts;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyCardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;

import java.util.List;

public class OrganizationUnitArtifact extends ArtifactBase {
    public static final ArtifactDescriptor DESCRIPTOR = new ArtifactDescriptor("organizationUnitArtifact",
            new PropertyDescriptor("emailGroup", PropertyCardinality.MULTIPLE, false));

    public OrganizationUnitArtifact() {
        super(DESCRIPTOR);
    }

    public List<String> getEmailGroup() {
        return getMultiStringProperty("emailGroup");
    }
}
