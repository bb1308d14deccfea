package com.hp.systinet.pushnotification.impl.util;

import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.mailsection.HtmlMailMessage;

/**
 * When generateCompleteEmail is false, the header, the footer and the templates around each
 * section are left out. Only the section bodies remain.
 */
public interface HtmlMailMessageFactory {
   /**
     * Creates email message based on {@link NotificationDescriptor}.
     *
     * @param notificationDescriptor notification's descriptor with information about the mail message
     * @param context application related information for which this email will be created
     * @param generateCompleteEmail determines if email should contain header and footer section
     * @return created mail message
     */
    HtmlMailMessage createMailMessage(NotificationDescriptor<?> notificationDescriptor, MessageContext context, boolean generateCompleteEmail);
}
