/*
 * Turns an artifact's owner into at most one mail recipient. resolveRecipients hands the artifact
 * to resolveOwner, which asks the injected NotificationHelper for the owner's MailAddress. If
 * there is one, resolveOwner wraps it with the inherited createResolvedRecipient together with the
 * artifact. A null artifact or a missing owner address gives an empty set, never null. accept
 * admits every artifact.
 */
package com.hp.systinet.pushnotification.impl.resolver.recipient;

import com.hp.systinet.notification.email.MailAddress;
import com.hp.systinet.platform.notification.NotificationHelper;
import com.hp.systinet.pushnotification.api.resolver.recipient.AbstractRecipientResolver;
import com.hp.systinet.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.systinet.repository.sdm.ArtifactBase;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resolves E-Mail recipients of artifact's owner.
 *
 */
public class OwnerRecipientResolver extends AbstractRecipientResolver<ArtifactBase> {
    protected final Log log = LogFactory.getLog(getClass());

    /**
     * Injected by Spring; resolveOwner dereferences it for any non-null artifact, so it must be
     * wired before use.
     */
    @Autowired
    private NotificationHelper notificationHelper;

    public Set<MailRecipient<ArtifactBase>> resolveRecipients(ArtifactBase artifactBase) {
        return resolveOwner(artifactBase);
    }

    /**
     * Resolves Owner address for given data and creates corresponding MailRecipient
     *
     * @param artifactBase data for which set of recipients should be resolved
     * @return set of recipients never returns null.
     */
    private Set<MailRecipient<ArtifactBase>> resolveOwner(ArtifactBase artifactBase) {
        Set<MailRecipient<ArtifactBase>> result = new HashSet<MailRecipient<ArtifactBase>>();
        // A null artifact skips the lookup entirely, and the empty set is still returned and
        // logged.
        if(artifactBase != null) {
            if (log.isDebugEnabled()) {
                log.debug("Resolving owner for artifact uuid [" + artifactBase + "]");
            }
            MailAddress ownerAddress = notificationHelper.getOwnerMailAddress(artifactBase);
            // No owner address means no recipient; the set stays empty rather than holding a null
            // entry.
            if(ownerAddress != null) {
                result.add(this.createResolvedRecipient(ownerAddress, artifactBase));
            }

        }

        if (log.isDebugEnabled()) {
            log.debug("Owner list resolved as [" + ToStringBuilder.reflectionToString(result) + "]");
        }
        return result;
    }

    /**
     * Always true: this resolver places no condition on the artifact.
     */
    public boolean accept(ArtifactBase data) {
        return true;
    }
}
