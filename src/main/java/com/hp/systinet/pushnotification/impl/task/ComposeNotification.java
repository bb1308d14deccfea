/*
 * Builds and sends the push-notification mails for one NotificationCommand while running under the
 * caller's security context. prepareNotifications resolves all recipients and renders one message
 * per distinct recipient. It groups recipients whose messages share a hashCode into
 * PreparedMessage entries in messageHashStore. run sends one PAMailNotification per entry,
 * preparing first if that has not happened. Between the two calls, getUniqueRecipients,
 * findMessages and removeRecipients let a caller inspect the groups and drop recipients. The
 * security context is pushed at the start of each public entry point and popped in a finally
 * block.
 */
package com.hp.systinet.pushnotification.impl.task;

import com.hp.systinet.annotation.NotNull;
import com.hp.systinet.notification.Notification;
import com.hp.systinet.notification.NotificationApi;
import com.hp.systinet.notification.email.MailAddress;
import com.hp.systinet.notification.email.MailAddressType;
import com.hp.systinet.notification.email.PAMailNotification;
import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.NotificationCommand;
import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.PreparedNotification;
import com.hp.systinet.pushnotification.api.listener.MessageProcessingListener;
import com.hp.systinet.pushnotification.api.mailsection.HtmlMailMessage;
import com.hp.systinet.pushnotification.api.resolver.property.PropertyResolver;
import com.hp.systinet.pushnotification.impl.MessageContextFactory;
import com.hp.systinet.pushnotification.impl.l10n.L10nPushNotification;
import com.hp.systinet.pushnotification.impl.resolver.recipient.RecipientResolverService;
import com.hp.systinet.pushnotification.impl.util.HtmlMailMessageFactory;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.security.SecurityManagerImpl;
import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.spring.BeanFactoryHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ComposeNotification contains NotificationCommandlike object and get prepared to be executed resolvers.
 *
 */
public class ComposeNotification<T> implements Runnable, PreparedNotification {

    private static final Log log = LogFactory.getLog(ComposeNotification.class);

    /**
     * Looked up from the bean factory when the object is constructed, not injected.
     */
    private NotificationApi notificationApi = (NotificationApi) BeanFactoryHelper.getBean(NotificationApi.class);
    private HtmlMailMessageFactory htmlMailMessageFactory = (HtmlMailMessageFactory) BeanFactoryHelper.getBean(HtmlMailMessageFactory.class);
    private RecipientResolverService recipientResolverService = (RecipientResolverService) BeanFactoryHelper.getBean(RecipientResolverService.class);

    /**
     * One group of recipients whose rendered messages share a hashCode. savedMessage is set only
     * when preparation kept the contents; otherwise it stays null and sending renders the message
     * again.
     */
    private class PreparedMessage {
    	private List<MailAddress> recipients = new LinkedList<MailAddress>();
    	private int messageHash;
    	private HtmlMailMessage savedMessage;
    	
    	PreparedMessage(int messageHash) {
    		this.messageHash = messageHash;
    	}
    	
    	PreparedMessage(int messageHash, HtmlMailMessage savedMessage) {
    		this.messageHash = messageHash;
    		this.savedMessage = savedMessage;
    	}
    	
    	void addRecipient(MailAddress addr) {    		
    		recipients.add(addr);
    	}
    	
    	List<MailAddress> getRecipients() {
    		return recipients;
    	}
    	
    	public HtmlMailMessage getSavedMessage() {
			return savedMessage;
		}
    }
    
    /**
     * Keyed by HtmlMailMessage hashCode, filled by calculateMessageHashStore and thinned by
     * removeRecipients. Recipients whose messages have equal hashCodes share one entry and receive
     * one body.
     */
    private final Map<Integer, PreparedMessage> messageHashStore = new HashMap<Integer, PreparedMessage>();

    private final NotificationCommand<T> command;
    private final SecurityContext securityContext;
    private final MessageContext context;
    /**
     * Set by prepareNotifications; run skips preparation when it is true, and removeRecipients
     * requires it.
     */
    private boolean prepared;

    public ComposeNotification(NotificationCommand<T> command, List<PropertyResolver<?>> propertyResolvers, SecurityContext securityContext) {
        this.command = command;
        this.securityContext = securityContext;
        MessageContextFactory messageContextFactory = (MessageContextFactory) BeanFactoryHelper.getBean(MessageContextFactory.class);
        // Created once here and shared by preparation and sending; it carries the resolved
        // recipient set and the current recipient between those steps.
        context = messageContextFactory.createMessageContext(command.getNotificationDescriptor(), command.getData(), false, propertyResolvers);
    }
    
    /**
     * Concatenates the addresses of all groups. Each distinct address is filed under exactly one
     * group, so none appears twice. The result is empty before preparation.
     */
    public Collection<MailAddress> getUniqueRecipients() {
    	Collection<MailAddress> allAddresses = new ArrayList<MailAddress>(messageHashStore.size());    	
    	
    	for(PreparedMessage msg : messageHashStore.values()) {
    		allAddresses.addAll(msg.getRecipients());
    	}
    	
    	return allAddresses;
    }
    
    /**
     * Collects the saved message of each group that lists the recipient; these are null when
     * preparation ran without completeMails. Stored addresses were rebuilt as TO, which matters
     * for the equality check.
     */
    public List<HtmlMailMessage> findMessages(MailAddress recipient) {
    	List<HtmlMailMessage> mailMessages = new LinkedList<HtmlMailMessage>();    	
    	    	
    	for(PreparedMessage msg : messageHashStore.values()) {
    		if(msg.getRecipients().contains(recipient)) {
    			mailMessages.add(msg.getSavedMessage());
    		}
    	}
    	
    	return mailMessages;
    }
    
    /**
     * Drops the given addresses from every group and removes groups left empty. It returns true
     * when no group remains, in which case run would send nothing.
     */
    public boolean removeRecipients(@NotNull Collection<MailAddress> recipients) {
    	if(!prepared) throw new IllegalStateException("Must prepare before removing recipients");
    	
    	Iterator<PreparedMessage> it = messageHashStore.values().iterator();
    	while(it.hasNext()) {
    		PreparedMessage msg = it.next();
    		msg.getRecipients().removeAll(recipients);
    		if(msg.getRecipients().isEmpty()) it.remove();
    	} 
    	
    	return messageHashStore.isEmpty();
    }
    
    /**
     * completeMails decides whether rendered messages are kept; without them, sendNotifications
     * renders each group's message again for that group's first recipient.
     */
    public void prepareNotifications(boolean completeMails) {
    	loginAsInvokedUser();
        try {        	
            // An empty recipient set skips rendering but still marks the notification prepared, so
            // run then sends nothing.
            context.setRecipients(new HashSet<MailAddress>(resolveAllRecipients(command)));

            if (!context.getRecipients().isEmpty()) {
            	calculateMessageHashStore(command, context, completeMails);            	
            }
            prepared = true;
        } finally {
            logoutInvokedUser();
        }
    }

    /**
     * Any failure, including one during preparation, is logged and not rethrown. When preparation
     * runs from here it pushes and pops the security context a second time, which keeps the outer
     * push balanced.
     */
    public void run() {
        loginAsInvokedUser();
        try {
        	if(!prepared) prepareNotifications(false);
        	sendNotifications(command.getNotificationDescriptor(), context, getNotificationDomainId(command));
        } catch (Throwable t) {
            log.error(new L10nPushNotification("push_notification_api.email_creation_exception").arg(t.getMessage()), t);
        } finally {
            logoutInvokedUser();
        }
    }

    /**
     * For each distinct recipient, sets it as current, notifies the command's callbacks, renders
     * the message and files the recipient under the message's hashCode. Example: three recipients
     * whose messages hash to 7, 7 and 9 give two entries, one with two recipients and one with a
     * single recipient.
     */
    private void calculateMessageHashStore(NotificationCommand<T> command, MessageContext context, boolean saveContents) {
        /* extract recipient list from the notification message */
        List<MailAddress> filteredRecipients = filterSameRecipients(context.getRecipients());
        
        // generate same message for all recipients that can be grouped together because of the same body
        for (MailAddress mailAddress : filteredRecipients) {
            // Must be set before the callbacks and createMailMessage run, because both work with
            // the context's current recipient.
            context.setCurrentRecipient(mailAddress);
            for (MessageProcessingListener callback : command.getCallbacks()) {
                callback.startRecipient(context);
            }

            /* actually creates the message body */
            HtmlMailMessage htmlMailMessage = htmlMailMessageFactory.createMailMessage(command.getNotificationDescriptor(), context, saveContents);
            Integer messageHashCode = htmlMailMessage.hashCode();
            
            PreparedMessage msg = messageHashStore.get(messageHashCode);
            // Only the first recipient with a given hash creates the entry, and stores the message
            // when contents are saved; later recipients with that hash just join its list.
            if(msg == null) {
            	msg = saveContents ? 
            			new PreparedMessage(messageHashCode.intValue(), htmlMailMessage) :
            				new PreparedMessage(messageHashCode.intValue());
            	messageHashStore.put(messageHashCode, msg);
            }
            
            msg.addRecipient(mailAddress);

            for (MessageProcessingListener callback : command.getCallbacks()) {
                callback.endRecipient(context);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Found [" + messageHashStore.size() + "] unique message types with following hashCodes [" + ToStringBuilder.reflectionToString(messageHashStore.keySet()) + "]");
        }    	
    }
    
    private void sendNotifications(NotificationDescriptor notificationDescriptor, MessageContext context, String notificationDomainId) {
    	// Checks the full resolved set held by the context, not the groups; groups emptied by
    	// removeRecipients are already gone from the store.
    	if (context.getRecipients().isEmpty()) {
            // no recipients, nothing to do
    		return;
        }
    	
    	for (Map.Entry<Integer, PreparedMessage> entry : messageHashStore.entrySet()) {
            // Re-rendering uses the group's first recipient as current, and the whole group then
            // receives that one message.
            context.setCurrentRecipient(entry.getValue().getRecipients().get(0));
            HtmlMailMessage htmlMailMessage = entry.getValue().getSavedMessage();
            
            if(htmlMailMessage == null) htmlMailMessage = htmlMailMessageFactory.createMailMessage(notificationDescriptor, context, true);            
            
            List<MailAddress> allRecipients = entry.getValue().getRecipients();
            Notification mailNotification = new PAMailNotification(allRecipients, context.getSender(), htmlMailMessage.getSubject(), htmlMailMessage.getBody(), null, htmlMailMessage.getAttachments(), notificationDomainId);
            if (log.isDebugEnabled()) {
                log.debug("Sending email notification [subject=\"" + htmlMailMessage.getSubject() + "\", bodyHashCode=" + entry.getKey() + "] to the following list of recipients [" + allRecipients + "]");
                log.debug("Message subject: " + htmlMailMessage.getSubject());
                log.debug("Message contents: " + htmlMailMessage.getBody());
            }
            // One notify call per group, so the number of mails sent equals the number of groups
            // left in the store.
            notificationApi.notify(new Notification[]{mailNotification});
    	}
    }    
    
    /**
     * Filters same recipients, so that only one email is resulted for each
     * unique recipient. Note that TO, CC and BCC is dropped.
     *
     * @param mailAddresses
     * @return distinct list of mail addresses.
     */
    private List<MailAddress> filterSameRecipients(Iterable<MailAddress> mailAddresses) {
        // Rebuilding each address with type TO makes addresses that differ only in TO, CC or BCC
        // collapse into one entry under MailAddress equality.
        Set<MailAddress> uniqueAddresses = new HashSet<MailAddress>();
        for (MailAddress mailAddress : mailAddresses) {
            uniqueAddresses.add(new MailAddress(mailAddress.getRecepientName(), mailAddress.getRecepientType(), MailAddressType.TO) );
        }
        return new ArrayList<MailAddress>(uniqueAddresses);
    }

    /**
     * Merges recipients from the resolver service with the descriptor's additional recipients in
     * one HashSet; MailRecipient values are added as MailAddress, as the method's types require.
     */
    private <T> Collection<MailAddress> resolveAllRecipients(NotificationCommand<T> command) {
        Collection<MailAddress> result = new HashSet<MailAddress>();
        result.addAll(recipientResolverService.resolveRecipients(command));
        result.addAll(command.getNotificationDescriptor().getAdditionalRecipients());
        return result;
    }


    /**
     * Each push must be matched by logoutInvokedUser in a finally block, as both public entry
     * points do.
     */
    private void loginAsInvokedUser() {
        SecurityManagerImpl.instance().pushSecurityContext(securityContext);
    }

    private void logoutInvokedUser() {
        SecurityManagerImpl.instance().popSecurityContext();
    }

    /**
     * Only artifact data carries a domain id; for any other data type the mail is sent with a null
     * domain id.
     */
    private String getNotificationDomainId(NotificationCommand<T> command) {
        if (command.getData() instanceof ArtifactBase) {
            ArtifactBase artifact = (ArtifactBase)command.getData();
            return artifact.get_domainId();
        }
        return null;
    }
}
