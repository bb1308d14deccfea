/*
 * Reads the artifact's multi-valued stakeholderEmail property and turns each string into a
 * MAIL_RECIPIENT addressed as TO. If the artifact's descriptor does not define the property, the
 * result is empty. If it is defined but not yet loaded on the artifact, only that property is
 * fetched from the repository before reading. accept admits every artifact.
 */
package com.hp.systinet.pushnotification.impl.resolver.recipient;

import com.hp.systinet.notification.email.MailAddressType;
import com.hp.systinet.notification.email.MailRecipientType;
import com.hp.systinet.pushnotification.api.resolver.recipient.AbstractRecipientResolver;
import com.hp.systinet.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resolves Service stakeholder's emails.
 *
 */
public class StakeholderRecipientResolver extends AbstractRecipientResolver<ArtifactBase> {

    /**
     * Logger.
     */
    protected final Log log = LogFactory.getLog(getClass());

    /**
     * Used both to check the descriptor and to build the fetch selector, so the two always refer
     * to the same property.
     */
    public static final String PROPERTY_STAKEHOLDER_EMAIL = "stakeholderEmail";

    /**
     * Used only to load the stakeholder property when the artifact does not yet hold it.
     */
    @Autowired
    private RepositoryService repository;

    public boolean accept(ArtifactBase data) {
        return true;
    }

    /**
     * Expects a non-null artifact: the debug log and the descriptor check both dereference it
     * before any other step.
     */
    public Set<MailRecipient<ArtifactBase>> resolveRecipients(ArtifactBase artifactBase) {
        Set<MailRecipient<ArtifactBase>> addresses = new HashSet<MailRecipient<ArtifactBase>>();

        if (log.isDebugEnabled()) {
            log.debug("Resolving stakeholder addresses for artifact [" + artifactBase.get_uuid() + "]");
        }

        // Artifact types whose descriptor lacks this property give an empty set instead of an
        // error.
        if (artifactBase.getArtifactDescriptor().isPropertyDefined(PROPERTY_STAKEHOLDER_EMAIL)) {
            // Loads just this one property, so the loop below reads stored values rather than an
            // uninitialized field.
            if (!artifactBase.isPropertyInitialized(PROPERTY_STAKEHOLDER_EMAIL)) {
                repository.fetchArtifactProperties(artifactBase, new ArtifactPartSelector(PROPERTY_STAKEHOLDER_EMAIL));
            }
            // Each value becomes its own TO recipient; two values collapse into one only when the
            // created recipients are equal in the HashSet.
            for (String mail : artifactBase.getMultiStringProperty(PROPERTY_STAKEHOLDER_EMAIL)) {
                addresses.add(createResolvedRecipient(mail, MailRecipientType.MAIL_RECIPIENT, MailAddressType.TO, artifactBase));
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Resolved following [" + ToStringBuilder.reflectionToString(addresses) + "] addresses.");
        }

        return addresses;
    }
}
