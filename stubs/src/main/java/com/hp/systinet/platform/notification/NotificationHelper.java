// Stand-in for the host platform's notification helper: an artifact's owner as a mail address, and
// the web address of an artifact under the base address the host is set up with.
package com.hp.systinet.platform.notification;

import com.hp.systinet.notification.email.MailAddress;
import com.hp.systinet.notification.email.MailAddressType;
import com.hp.systinet.notification.email.MailRecipientType;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.security.acl.OwnerNameCodec;

public class NotificationHelper {
    private String baseUrl = "http://localhost:8080/web";

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** A user owner is addressed by login, a group owner as the group's members; no owner gives null. */
    public MailAddress getOwnerMailAddress(ArtifactBase artifact) {
        String owner = artifact.get_owner();
        if (owner == null) {
            return null;
        }
        if (OwnerNameCodec.isGroupOwnerName(owner)) {
            return new MailAddress(OwnerNameCodec.decodeOwnerName(owner), MailRecipientType.GROUP_MEMBERS, MailAddressType.TO);
        }
        return new MailAddress(owner, MailRecipientType.USER, MailAddressType.TO);
    }

    public String getUrlForArtifact(Uuid uuid) {
        return baseUrl + "/service-catalog/artifact/" + uuid;
    }
}
