// Stand-in for the host platform's repository reading API.
package com.hp.systinet.repository;

import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.List;

public interface RepositoryRead {
    <T extends ArtifactBase> List<T> findArtifacts(FindCommand command);

    void fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector selector, boolean force);
}
