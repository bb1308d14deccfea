// Stand-in for the host platform's artifact search: a type, a property filter and what to load.
package com.hp.systinet.repository.command;

import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

public class FindCommand {
    private final String artifactType;
    private final PropertyFilter filter;
    private final ArtifactPartSelector selector;

    public FindCommand(String artifactType, PropertyFilter filter, ArtifactPartSelector selector) {
        this.artifactType = artifactType;
        this.filter = filter;
        this.selector = selector;
    }

    public String getArtifactType() {
        return artifactType;
    }

    public PropertyFilter getFilter() {
        return filter;
    }

    public ArtifactPartSelector getSelector() {
        return selector;
    }
}
