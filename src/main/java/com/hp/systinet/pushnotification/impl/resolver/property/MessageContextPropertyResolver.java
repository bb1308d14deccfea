/*
 * Exposes values of the current MessageContext, mostly by returning them unchanged, plus the
 * person artifact of the context's user. That person is looked up by login name and cached in the
 * context's runtime properties under CACHE_USER_DETAIL, so once a match is found, later calls for
 * the same message skip the repository query.
 */
package com.hp.systinet.pushnotification.impl.resolver.property;

import com.hp.systinet.notification.email.MailAddress;
import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.resolver.property.AbstractPropertyResolver;
import com.hp.systinet.repository.RepositoryRead;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.systinet.uddi.account.config.AccountConfiguration;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class MessageContextPropertyResolver extends AbstractPropertyResolver<Object> {
    
    @Autowired
    private RepositoryRead repository;
    
    /**
     * Key under which getUserPerson stores the found person artifact in the context's runtime
     * properties.
     */
    public static final String CACHE_USER_DETAIL = MessageContextPropertyResolver.class.getName() + ".userDetail";
    
    public boolean getIsPreview(MessageContext messageContext) {
        return messageContext.isPreview();
    }

    public Object getDataObject(MessageContext messageContext) {
        return messageContext.getDataObject();
    }

    public MailAddress getCurrentRecipient(MessageContext messageContext) {
        return messageContext.getCurrentRecipient();
    }

    public MailAddress getSender(MessageContext messageContext) {
        return messageContext.getSender();
    }

    public Map<String, Object> getRuntimeProperties(MessageContext messageContext) {
        return messageContext.getRuntimeProperties();
    }

    public Date getNotificationCreatedDate(MessageContext messageContext) {
        return messageContext.getNotificationCreatedDate();
    }

    public String getUserLogin(MessageContext messageContext) {
        return messageContext.getUser();
    }
    
    public ArtifactBase getUserPerson(MessageContext messageContext) {
        
        Object o = messageContext.getRuntimeProperty(CACHE_USER_DETAIL);
        
        // A cached value is returned as is; with no user login the cached value is returned too,
        // which is null unless something was stored under the key earlier.
        if ((o != null) || (messageContext.getUser() == null)) {
            return (ArtifactBase) o;
        }
        PropertyFilter.Operator operator;
        // Case-insensitive login configuration selects ILIKE, otherwise exact EQ, matching the
        // lookup in BasicPropertyResolver.
        if (AccountConfiguration.isCaseInsensitiveLoginName()) {
            operator = PropertyFilter.Operator.ILIKE;
        } else {
            operator = PropertyFilter.Operator.EQ;
        }
        
        FindCommand fc = new FindCommand("personArtifact", 
                new PropertyFilter("loginName", messageContext.getUser(), operator),
                ArtifactPartSelector.ALL_PROPERTIES);
        
        List<ArtifactBase> list = repository.findArtifacts(fc);
        // Only a found person is cached, so when none matches the next call queries again; with
        // several matches the first is used.
        if (list.size() > 0) {
            messageContext.putRuntimeProperty(CACHE_USER_DETAIL, list.get(0));
            return list.get(0);
        }
        
        return null;
    }
}
