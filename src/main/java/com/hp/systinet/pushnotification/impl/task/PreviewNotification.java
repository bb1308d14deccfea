/*
 * Renders a single mail message for a notification command without resolving recipients or sending
 * anything. createPreview builds a new message context from the command's descriptor and data and
 * the stored property resolvers, with true as the third argument. It then asks the HTML message
 * factory for the complete message. Each call builds its own context, so repeated previews share
 * no state.
 */
package com.hp.systinet.pushnotification.impl.task;

import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.NotificationCommand;
import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.mailsection.HtmlMailMessage;
import com.hp.systinet.pushnotification.api.resolver.property.PropertyResolver;
import com.hp.systinet.pushnotification.impl.MessageContextFactory;
import com.hp.systinet.pushnotification.impl.util.HtmlMailMessageFactory;
import com.hp.systinet.spring.BeanFactoryHelper;

import java.util.List;

public class PreviewNotification {
	
	private HtmlMailMessageFactory htmlMailMessageFactory = (HtmlMailMessageFactory) BeanFactoryHelper.getBean(HtmlMailMessageFactory.class);
	private MessageContextFactory messageContextFactory = (MessageContextFactory) BeanFactoryHelper.getBean(MessageContextFactory.class);
    /**
     * Raw NotificationCommand type, so the descriptor and data are passed on without generic
     * checks.
     */
    private final NotificationCommand command;
    private final List<PropertyResolver<?>> propertyResolvers;
	
	public PreviewNotification(NotificationCommand notificationCommand, List<PropertyResolver<?>> propertyResolvers) {
		command = notificationCommand;
		this.propertyResolvers = propertyResolvers;
	}
	
	public HtmlMailMessage createPreview() {
		NotificationDescriptor notificationDescriptor = command.getNotificationDescriptor();
        MessageContext context = messageContextFactory.createMessageContext(command.getNotificationDescriptor(), command.getData(), true, propertyResolvers);        
        
		// Passes true as the contents flag, the value ComposeNotification uses when it keeps
		// rendered messages.
		return htmlMailMessageFactory.createMailMessage(notificationDescriptor, context, true);
	}
}
