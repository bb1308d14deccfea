// Stand-in for the host platform's person (contact) artifact type.
package com.hp.systinet.repository.sdm.generated.artifacts;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyCardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;

import java.util.List;

public class PersonArtifact extends ArtifactBase {
    public static final ArtifactDescriptor DESCRIPTOR = new ArtifactDescriptor("personArtifact",
            new PropertyDescriptor("loginName", PropertyCardinality.SINGLE, false),
            new PropertyDescriptor("emailGroup", PropertyCardinality.MULTIPLE, false));

    public PersonArtifact() {
        super(DESCRIPTOR);
    }

    public String getLoginName() {
        return (String) getProperty("loginName");
    }

    public List<String> getEmailGroup() {
        return getMultiStringProperty("emailGroup");
    }
}
