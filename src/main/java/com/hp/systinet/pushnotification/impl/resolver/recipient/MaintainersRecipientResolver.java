/*
 * Resolves notification recipients from an artifact's access control list, notifying every
 * principal that holds a write-type action. Users are addressed directly, groups and roles through
 * their members, and two built-in groups are left out. Each recipient is created with TO
 * addressing and the artifact as its data.
 */
package com.hp.systinet.pushnotification.impl.resolver.recipient;

import com.hp.systinet.notification.email.MailAddressType;
import com.hp.systinet.notification.email.MailRecipientType;
import com.hp.systinet.pushnotification.api.resolver.recipient.AbstractRecipientResolver;
import com.hp.systinet.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.PrincipalCategory;
import com.hp.systinet.security.acl.PrincipalWithActions;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class MaintainersRecipientResolver extends AbstractRecipientResolver<ArtifactBase> {
    private final Log log = LogFactory.getLog(getClass()); 


    @Autowired
    private RepositoryService repositoryService;
    
    public MaintainersRecipientResolver() {
        super();
    }

	public Set<MailRecipient<ArtifactBase>> resolveRecipients(ArtifactBase artifactBase) {
		final Set<MailRecipient<ArtifactBase>> result = new HashSet<MailRecipient<ArtifactBase>>();
	    if (log.isDebugEnabled()) {
	    	log.debug("Resolving maintainers addresses for artifact [" + artifactBase.get_uuid() + "]");
	    }
		// The ACL is read from the repository by UUID on each call; principals whose category is
		// not user, group or role are skipped.
		final List<PrincipalWithActions> maintainers = repositoryService.getAcl(artifactBase.get_uuid());
		for (PrincipalWithActions principal : maintainers) {
		    if (hasWritePermission(principal)) {
	            // Users become USER recipients, groups other than system#everyone and
	            // system#registered become GROUP_MEMBERS recipients, and roles become ROLE_MEMBERS
	            // recipients.
	            if (PrincipalCategory.USER.equals(principal.getPrincipalCategory())) {
	                result.add(createResolvedRecipient(principal.getPrincipal(), MailRecipientType.USER,MailAddressType.TO,artifactBase));
	            } else if (PrincipalCategory.GROUP.equals(principal.getPrincipalCategory()) && 
	            		!"system#everyone".equals(principal.getPrincipal()) &&
	            		!"system#registered".equals(principal.getPrincipal())) {
	                result.add(createResolvedRecipient(principal.getPrincipal(), MailRecipientType.GROUP_MEMBERS,MailAddressType.TO,artifactBase));
	            } else if (PrincipalCategory.ROLE.equals(principal.getPrincipalCategory())) {
	                result.add(createResolvedRecipient(principal.getPrincipal(), MailRecipientType.ROLE_MEMBERS,MailAddressType.TO,artifactBase));
	            }
		    }
		}
	    if (log.isDebugEnabled()) {
	    	// reflectionToString runs only when debug logging is on, keeping its cost off normal
	    	// runs.
	    	log.debug("Resolved following [" + ToStringBuilder.reflectionToString(result) + "] maintainers.");
	    }
	    return result;
	}
	
	public boolean accept(final ArtifactBase data) {
		// Every artifact is accepted; one whose ACL grants no write-type action simply yields an
		// empty set.
		return true;
	}
	
    private boolean hasWritePermission(PrincipalWithActions principalWithActions) {
        Collection<Action> acls = principalWithActions.getActions();
        // Any one of WRITE, WRITE_ACL or WRITE_OWNERSHIP counts; principals with none of these are
        // skipped.
        return (acls.contains(Action.WRITE) || acls.contains(Action.WRITE_ACL) || acls.contains(Action.WRITE_OWNERSHIP));
    }
}
