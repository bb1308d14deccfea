// Stand-in for the host platform's request for one revision of an artifact.
package com.hp.systinet.repository.command;

import com.hp.systinet.repository.sdm.properties.Uuid;

public class GetCommand {
    private final Uuid uuid;
    private final int revision;

    public GetCommand(Uuid uuid, int revision) {
        this.uuid = uuid;
        this.revision = revision;
    }

    public Uuid getUuid() {
        return uuid;
    }

    public int getRevision() {
        return revision;
    }
}
