// Stand-in for the host platform's relation: an outgoing link to a target artifact with a use type,
// resolved (target attached) by the repository.
package com.hp.systinet.repository.sdm.properties;

import com.hp.systinet.repository.sdm.ArtifactBase;

public class Relation {
    private final Uuid targetId;
    private final String useType;
    private ArtifactBase sourceArtifact;
    private ArtifactBase targetArtifact;
    private boolean resolved;
    private Boolean targetReadPermission;

    public Relation(Uuid targetId, String useType) {
        this.targetId = targetId;
        this.useType = useType;
    }

    public Uuid getTargetId() {
        return targetId;
    }

    public String getUseType() {
        return useType;
    }

    public boolean isOutgoing() {
        return true;
    }

    public ArtifactBase getSourceArtifact() {
        return sourceArtifact;
    }

    public void setSourceArtifact(ArtifactBase sourceArtifact) {
        this.sourceArtifact = sourceArtifact;
    }

    public ArtifactBase getTargetArtifact() {
        return targetArtifact;
    }

    public boolean isResolved() {
        return resolved;
    }

    public boolean isTargetMissing() {
        return resolved && targetArtifact == null;
    }

    public Boolean hasTargetReadPermission() {
        return targetReadPermission;
    }

    /** Called by the repository when it looks the target up. */
    public void resolve(ArtifactBase target, Boolean readPermission) {
        this.targetArtifact = target;
        this.targetReadPermission = readPermission;
        this.resolved = true;
    }
}
