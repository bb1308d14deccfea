/*
 * Merges two other resolvers, the maintainers and contacts beans chosen by Spring qualifier, into
 * one recipient set for an artifact. resolveRecipients copies the maintainers' result first and
 * then the contacts' result into a new HashSet, so a recipient both return appears once when
 * MailRecipient equality treats the two as equal. accept passes only when both delegates accept
 * the data.
 */
package com.hp.systinet.pushnotification.impl.resolver.recipient;

import com.hp.systinet.pushnotification.api.resolver.recipient.AbstractRecipientResolver;
import com.hp.systinet.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.systinet.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.systinet.repository.sdm.ArtifactBase;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Resolves all participants of the artifact. It aggregates contacts and maintainers in the result.
 *
 */
public class ParticipantsRecipientResolver extends AbstractRecipientResolver<ArtifactBase> {
    protected final Log log = LogFactory.getLog(getClass());

    /**
     * Both delegates are picked by bean name and must be wired before resolveRecipients or accept
     * is called.
     */
    @Autowired
    @Qualifier("sc-push-notification.recipientResolver.maintainers")
    private RecipientResolver<ArtifactBase> maintainersRecipientResolver;

    @Autowired
    @Qualifier("sc-push-notification.recipientResolver.contacts")
    private RecipientResolver<ArtifactBase> contactsRecipientResolver;

    /**
     * The delegates' sets are only read by addAll, so their own results are left unchanged.
     */
    public Set<MailRecipient<ArtifactBase>> resolveRecipients(ArtifactBase artifactBase) {
        Set<MailRecipient<ArtifactBase>> result = new HashSet<MailRecipient<ArtifactBase>>();
        result.addAll(maintainersRecipientResolver.resolveRecipients(artifactBase));
        result.addAll(contactsRecipientResolver.resolveRecipients(artifactBase));
        if (log.isDebugEnabled()) {
            log.debug("Resolved following participants [" + ToStringBuilder.reflectionToString(result) + "]");
        }
        return result;
    }

    /**
     * Short-circuits: the contacts resolver is not asked when the maintainers resolver already
     * rejects the data.
     */
    public boolean accept(ArtifactBase data) {
        return maintainersRecipientResolver.accept(data) && contactsRecipientResolver.accept(data);
    }
}
