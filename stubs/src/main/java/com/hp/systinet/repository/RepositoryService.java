// Stand-in for the host platform's repository API.
package com.hp.systinet.repository;

import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.security.acl.PrincipalWithActions;

import java.util.List;

public interface RepositoryService extends RepositoryRead {
    ArtifactBase getArtifact(Uuid uuid, ArtifactPartSelector selector);

    ArtifactBase getArtifact(GetCommand command);

    void fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector selector);

    List<PrincipalWithActions> getAcl(Uuid uuid);
}
