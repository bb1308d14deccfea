/*
 * Resolves notification recipients from the contacts an artifact links to through its providedBy
 * relations. Each relation target is loaded and turned into mail recipients: a person with a login
 * name becomes a user recipient, while a person without one or an organization unit contributes
 * its email addresses directly. Each recipient carries resolver info whose role is the display
 * name looked up in the job-roles taxonomy and whose role key is the relation's use type. An
 * optional comma-separated roles property in the notification descriptor limits the result to
 * contacts whose role key is listed.
 */
package com.hp.systinet.pushnotification.impl.resolver.recipient;

import com.hp.systinet.notification.email.MailAddressType;
import com.hp.systinet.notification.email.MailRecipientType;
import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.resolver.ResolverInfo;
import com.hp.systinet.pushnotification.api.resolver.recipient.AbstractRecipientResolver;
import com.hp.systinet.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.systinet.pushnotification.api.resolver.recipient.StatefulRecipientResolver;
import com.hp.systinet.pushnotification.impl.l10n.L10nPushNotification;
import com.hp.systinet.pushnotification.impl.resolver.OrganizationUnitInfoImpl;
import com.hp.systinet.pushnotification.impl.resolver.UserInfoImpl;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.generated.artifacts.OrganizationUnitArtifact;
import com.hp.systinet.repository.sdm.generated.artifacts.PersonArtifact;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.systinet.platform.Repository;
import com.systinet.platform.RepositoryException;
import com.systinet.platform.Session;
import com.systinet.platform.taxonomy.TaxonomyApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.systinet.uddi.client.category.v3.struct.CategoryArrayList;
import org.systinet.uddi.client.v3.struct.KeyedReference;

public class ContactsRecipientResolver extends AbstractRecipientResolver<ArtifactBase> 
    implements StatefulRecipientResolver<ArtifactBase> {
    
    protected final Log log = LogFactory.getLog(getClass()); 

    /**
     * tModel key of the taxonomy whose categories map a relation use type (key value) to a role
     * display name (key name).
     */
    private static final String CONTACT_TYPE_TAXONOMY_TMODELKEY = "uddi:systinet.com:soa:model:taxonomies:jobRoles";

    
    @Autowired
    private RepositoryService repository;
    
    /**
     * Message property holding a comma-separated list of accepted role keys, read by the
     * descriptor-aware resolveRecipients.
     */
    public static final String CONTACT_RECIPIENT_RESOLVER_ROLES = "contact.recipient.resolver.roles";
    
    public Set<MailRecipient<ArtifactBase>> resolveRecipients(ArtifactBase data) {
        // Without a descriptor, contacts of every role are included.
        return resolveRecipientsImpl(data, null);
    }
    
    
    public Set<MailRecipient<ArtifactBase>> resolveRecipients(ArtifactBase data, NotificationDescriptor descriptor) {
        
        String roles = (String) descriptor.getMessageProperties().get(CONTACT_RECIPIENT_RESOLVER_ROLES);
        
        if (roles == null) {
            // A missing property means no filtering; an empty or blank value instead produces an
            // empty list and therefore no recipients.
            return resolveRecipientsImpl(data, null);
        }
            
        ArrayList acceptedRoles = new ArrayList();
        
        // Each token is trimmed, so ' tech , biz ' yields [tech, biz].
        StringTokenizer st = new StringTokenizer(roles.trim(), ",");
        
        while (st.hasMoreTokens()) {
            acceptedRoles.add(st.nextToken().trim());
        }
        
        return resolveRecipientsImpl(data, acceptedRoles);
    }
    
    
    private Set<MailRecipient<ArtifactBase>> resolveRecipientsImpl(ArtifactBase data, List acceptedRoles) {
        
        Set<MailRecipient<ArtifactBase>> addresses = new HashSet<MailRecipient<ArtifactBase>>();

        if (log.isDebugEnabled()) {
            log.debug("Resolving contact addresses for artifact [" + data.get_uuid() + "]");
        }
        // Artifact types without a providedBy property yield an empty set rather than an error.
        if (data.getArtifactDescriptor().isPropertyDefined("providedBy")) {

            Collection<Relation> providedByRelations = getProvidedByRelations(data);
            for (final Relation relation : providedByRelations) {
 
                List<MailRecipient<ArtifactBase>> recipients = 
                    getContactRecipient(relation, data);

                // With a role filter, all recipients built from one contact are added together as
                // soon as any of them has an accepted role key; since every recipient of one
                // relation carries that relation's use type, this keeps or drops the whole
                // contact.
                if (acceptedRoles == null) {
                    addresses.addAll(recipients);
                }
                else {
                    for (MailRecipient<ArtifactBase> mailRecipient : recipients) {
                        if (mailRecipient.getResolverInfo() instanceof UserInfoImpl) {
                            final UserInfoImpl userInfo = (UserInfoImpl) mailRecipient.getResolverInfo();
                            if (acceptedRoles.contains(userInfo.getRoleKey())) {
                                addresses.addAll(recipients);
                                break;
                            }
                        }
                        
                        if (mailRecipient.getResolverInfo() instanceof OrganizationUnitInfoImpl) {
                            final OrganizationUnitInfoImpl organizationUnitInfo = 
                                (OrganizationUnitInfoImpl) mailRecipient.getResolverInfo();
                            if (acceptedRoles.contains(organizationUnitInfo.getRoleKey())) {
                                addresses.addAll(recipients);
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Resolved following [" 
                        + ToStringBuilder.reflectionToString(addresses) + "] addresses.");
        }

        return addresses;
    }

    private Collection<Relation> getProvidedByRelations(final ArtifactBase data) {
        // Fetches only providedBy when it is not loaded yet, so the relation list can then be read
        // from data itself.
        if (!data.isPropertyInitialized("providedBy")) {
            repository.fetchArtifactProperties(data, new ArtifactPartSelector("providedBy"));
        }
        
        return data.getMultiRelationProperty("providedBy");
    }

    private List<MailRecipient<ArtifactBase>> getContactRecipient(final Relation relation, ArtifactBase data) {
        List<MailRecipient<ArtifactBase>> mailRecipient = new ArrayList<MailRecipient<ArtifactBase>>();
        
        final Uuid contactArtifactUuid = relation.getTargetId();
        // The contact is loaded without relations; only its type, name, UUID, login name and email
        // group are read.
        final ArtifactBase contact = repository.getArtifact(contactArtifactUuid, ArtifactPartSelector.NO_RELATIONS);

        String contactRole = getRoleName(relation);
        if (contact instanceof PersonArtifact) {
            
            String fullName = contact.getName();
            // The display role becomes the UserInfoImpl role and id, and the relation's use type
            // becomes the role key that the role filter compares.
            ResolverInfo userInfo = new UserInfoImpl(contactRole, fullName, relation.getUseType());

            String loginName = ((PersonArtifact) contact).getLoginName();
            if (loginName == null) {
                // contact is not a user, so let's add its email address directly:
                for (String userEmail : ((PersonArtifact) contact).getEmailGroup()) {
                    // One recipient per address in the email group; an empty group contributes
                    // none.
                    mailRecipient.add(
                                      createResolvedRecipient(userEmail,
                                              MailRecipientType.MAIL_RECIPIENT,
                                              MailAddressType.TO,
                                              data,
                                              userInfo));
                }            
            } 
            else {
                // A person with a login name is addressed once, as a user identified by that login
                // name.
                mailRecipient.add(
                         createResolvedRecipient(loginName,
                                 MailRecipientType.USER,
                                 MailAddressType.TO,
                                 data,
                                 userInfo));
            }
        } else if (contact instanceof OrganizationUnitArtifact) {
            // An organization unit contributes one recipient per email group address, each tagged
            // with the unit's UUID, name, display role and use type.
            ResolverInfo artifactInfo = new OrganizationUnitInfoImpl(contact.get_uuid(),
                                                                     contact.getName(),
                                                                     contactRole,
                                                                     relation.getUseType());
            for (String userEmail : ((OrganizationUnitArtifact) contact).getEmailGroup()) {
                mailRecipient.add(createResolvedRecipient(userEmail,
                                                          MailRecipientType.MAIL_RECIPIENT,
                                                          MailAddressType.TO,
                                                          data,
                                                          artifactInfo));
            }
        }
        // Targets that are neither persons nor organization units give an empty list.
        return mailRecipient;
    }

    public boolean accept(final ArtifactBase data) {
        // Every artifact is accepted; artifacts without providedBy are handled in
        // resolveRecipientsImpl instead.
        return true;
    }

    /**
     *  Role name of this contact. I.e. Technical Contact, Business Contact, etc.
     */
    private String getRoleName(final Relation relation) {
        // The taxonomy map is rebuilt from the repository on every call, so once per relation.
        Map<String, String> roleTypes = getJobRoleTypeCategories();
        String roleName = roleTypes.get(relation.getUseType());
        if (roleName == null) {
            // Use types absent from the taxonomy get the localized uncategorized label.
            roleName = new L10nPushNotification("contacts_recipient_resolver.uncategorized").getString();
        }
        return roleName;
    }
     
    
    private Map<String, String> getJobRoleTypeCategories() {
        Map<String, String> result = new HashMap<String, String>();
        try {
            TaxonomyApi taxonomyApi = TaxonomyApi.getInstance(getAdminSession());
            CategoryArrayList jobCategories = taxonomyApi.getRootCategory(CONTACT_TYPE_TAXONOMY_TMODELKEY)
                                                         .getCategoryArrayList();
            for (int i = 0; i < jobCategories.size(); i++) {
                KeyedReference keyedReference = jobCategories.get(i).getKeyedReference();
                // Keyed by the category key value, which is what getRoleName looks up with a
                // relation's use type.
                result.put(keyedReference.getKeyValue(), keyedReference.getKeyName());
            }
            return result;
        } catch (RepositoryException e) {
            // Taxonomy failures are logged and rethrown unchecked, ending resolution of the whole
            // artifact.
            log.error("Unable to obtain list of job taxonomies!", e);
            throw new IllegalStateException(e);
        }
    }

    
    private Session getAdminSession() throws RepositoryException {
        final Session result;
        try {
            // The repository is opened before the admin session is requested; any exception from
            // either step becomes IllegalStateException, and so does a null session.
            Repository.open();
            result = com.systinet.platform.security.SecurityManager.getAdminSession(); 
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (result == null) {
            throw new IllegalStateException("Unable to obtain admin session!");
        }
        return result;
    }

}
