/*
 * Supplies artifact-related values for a notification message, each computed from the
 * MessageContext data object cast to ArtifactBase. The artifact itself and the owner, creator and
 * revision-creator person artifacts are cached in the context's runtime properties under the keys
 * below, so repeated lookups within one message reuse the first result. Null results are never
 * cached, so a lookup that finds nothing runs again on the next call. Person artifacts are found
 * through findOwnerPerson, which matches a principal's login name against person artifacts.
 */
package com.hp.systinet.pushnotification.impl.resolver.property;

import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.resolver.property.AbstractPropertyResolver;
import com.hp.systinet.pushnotification.impl.util.LazyArtifactResolverImpl;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.security.acl.PrincipalCategory;
import com.hp.systinet.security.role.Principal;
import com.systinet.uddi.account.config.AccountConfiguration;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class BasicPropertyResolver extends AbstractPropertyResolver<ArtifactBase> {

    @Autowired
    private RepositoryService repository;

    @Autowired
    private LazyArtifactResolverImpl resolver;
    
    /**
     * Each cache key is this class's fully qualified name plus a suffix, one key per cached value.
     */
    static final String CACHE_ARTIFACT_RESOLVED = BasicPropertyResolver.class.getName() + ".artifactResolved";
    
    static final String CACHE_ARTIFACT_OWNER_PERSON = BasicPropertyResolver.class.getName() + ".artifactOwnerPerson";
    
    static final String CACHE_ARTIFACT_CREATOR_PERSON = BasicPropertyResolver.class.getName() + ".artifactCreatorPerson";
    
    static final String CACHE_REVISION_CREATOR_PERSON = BasicPropertyResolver.class.getName() + ".revisionCreatorPerson";

    public Object getArtifact(MessageContext messageContext) {
        
        Object o = messageContext.getRuntimeProperty(CACHE_ARTIFACT_RESOLVED);
        if (o != null) {
            return o;
        }
        
        ArtifactBase result = (ArtifactBase) messageContext.getDataObject();

        if (result != null) {
            // The data object is completed in place with all properties and its valid relations
            // before it is cached, so later calls return the enriched instance.
            resolver.fetchArtifactProperties(result, ArtifactPartSelector.ALL_PROPERTIES, false);
            resolver.resolveValidRelations(result, ArtifactPartSelector.ALL_PROPERTIES);
            messageContext.putRuntimeProperty(CACHE_ARTIFACT_RESOLVED, result);
        }

        return result;
    }
    
    private ArtifactBase findOwnerPerson(String ownerEncoded) {
        // Only user principals map to person artifacts; groups and roles yield null without
        // querying the repository.
        Principal p = Principal.getPrincipalFromEncodedId(ownerEncoded);
        if (p.getPrincipalCategory() != PrincipalCategory.USER) {
            return null;
        }
        
        PropertyFilter.Operator operator;
        // Login names are matched with ILIKE when the account configuration treats them
        // case-insensitively, otherwise with exact EQ.
        if (AccountConfiguration.isCaseInsensitiveLoginName()) {
            operator = PropertyFilter.Operator.ILIKE;
        } else {
            operator = PropertyFilter.Operator.EQ;
        }
        
        FindCommand fc = new FindCommand("personArtifact", 
                new PropertyFilter("loginName", p.getPrincipalName(), operator),
                ArtifactPartSelector.ALL_PROPERTIES);
        
        List<ArtifactBase> list = repository.findArtifacts(fc);
        // When several persons share the login name, the first one the repository returns is used.
        if (list.size() > 0) {
            return list.get(0);
        }
        
        return null;
    }
    
    public Principal getArtifactOwnerPrincipal(MessageContext messageContext) {
        ArtifactBase data = (ArtifactBase) messageContext.getDataObject();
        // Decoded on each call and not cached, unlike the person lookups.
        return Principal.getPrincipalFromEncodedId(data.get_owner());
    }
    
    public Principal getRevisionCreatorPrincipal(MessageContext messageContext) {
        ArtifactBase data = (ArtifactBase) messageContext.getDataObject();
        return Principal.getPrincipalFromEncodedId(data.get_revisionCreator());
    }
    
    public ArtifactBase getArtifactOwnerPerson(MessageContext messageContext) {
        
        ArtifactBase owner = (ArtifactBase) messageContext.getRuntimeProperty(CACHE_ARTIFACT_OWNER_PERSON);
        if (owner != null) {
            return owner;
        }

        ArtifactBase data = (ArtifactBase) messageContext.getDataObject();
        owner = findOwnerPerson(data.get_owner());
        
        if (owner != null) {
            messageContext.putRuntimeProperty(CACHE_ARTIFACT_OWNER_PERSON, owner);
        }
        
        return owner;
    }
    
    public ArtifactBase getArtifactCreatorPerson(MessageContext messageContext) {
        
        ArtifactBase owner = (ArtifactBase) messageContext.getRuntimeProperty(CACHE_ARTIFACT_CREATOR_PERSON);
        if (owner != null) {
            return owner;
        }

        ArtifactBase data = (ArtifactBase) messageContext.getDataObject();
        
        // The creator is taken as the owner of revision 1: if the current revision is anything
        // else, including null, revision 1 is loaded from the repository and its owner is used.
        if (!Integer.valueOf(1).equals(data.get_revision())) {
            data = repository.getArtifact(new GetCommand(data.get_uuid(), 1));
        }
        owner = findOwnerPerson(data.get_owner());
        
        if (owner != null) {
            messageContext.putRuntimeProperty(CACHE_ARTIFACT_CREATOR_PERSON, owner);
        }
        
        return owner;
    }
    
    public ArtifactBase getRevisionCreatorPerson(MessageContext messageContext) {
        
        ArtifactBase owner = (ArtifactBase) messageContext.getRuntimeProperty(CACHE_REVISION_CREATOR_PERSON);
        if (owner != null) {
            return owner;
        }

        ArtifactBase data = (ArtifactBase) messageContext.getDataObject();
        // Uses the revision creator of the current revision, not the artifact owner.
        owner = findOwnerPerson(data.get_revisionCreator());
        
        if (owner != null) {
            messageContext.putRuntimeProperty(CACHE_REVISION_CREATOR_PERSON, owner);
        }
        
        return owner;
    }
    
}
