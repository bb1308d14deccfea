/*
 * Bridges old-style mail notifications into the push notification API. sendMailNotification first
 * runs the mail template listener over the old notification. It then copies recipients, body,
 * sender and a cleaned subject from the notification's e-mail message into a new
 * NotificationDescriptor. Finally it sends that descriptor as a NotificationCommand. The listener
 * runs first so that the conversion reads the message only after the listener has processed it.
 */
package com.hp.systinet.pushnotification.api.legacy;

import com.hp.systinet.notification.NotificationException;
import com.hp.systinet.notification.TargetType;
import com.hp.systinet.notification.email.MailAddress;
import com.hp.systinet.notification.email.MailMessage;
import com.hp.systinet.notification.email.MailNotification;
import com.hp.systinet.notification.email.MailTemplateListener;
import com.hp.systinet.pushnotification.api.NotificationCommand;
import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.PushNotificationApi;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public final class LegacyNotificationConverter {

    @Autowired
    private PushNotificationApi pushNotificationApi;

    @Autowired
    @Qualifier("notification.mailTemplateListener")
    private MailTemplateListener mailTemplateListener;

    public void sendMailNotification(MailNotification oldStyleNotification) {
        createSubjectAndBody(oldStyleNotification);
        NotificationDescriptor<Object> notificationDescriptor = convertNotificationDescriptor(oldStyleNotification);
        pushNotificationApi.sendNotification(new NotificationCommand(null, notificationDescriptor));
    }

    private void createSubjectAndBody(MailNotification oldNotification) {
        try {
            mailTemplateListener.process(oldNotification);
        } catch (NotificationException notificationException) {
            // A checked NotificationException from the template step is rethrown unchecked, so
            // sending stops before any descriptor is built.
            throw new IllegalStateException(notificationException);
        }
    }

    private NotificationDescriptor<Object> convertNotificationDescriptor(MailNotification oldNotification) {
        final NotificationDescriptor<Object> notificationDescriptor = new NotificationDescriptor<Object>();
        // Reads the message stored for the EMAIL target; the cast requires it to be a MailMessage.
        final MailMessage message = (MailMessage) oldNotification.getMessage(TargetType.EMAIL.toString());
        final List<MailAddress> addressList = oldNotification.getAddresses();
        // Each field is copied only when it is non-null, so an absent value leaves the
        // descriptor's own default in place.
        if (addressList != null) {
            notificationDescriptor.setAdditionalRecipients(addressList);
        }
        final String body = message.getBody();
        if (body != null) {
            notificationDescriptor.setBody(body);
        }
        final MailAddress from = (MailAddress) oldNotification.getFrom();
        if (from != null) {
            notificationDescriptor.setSender(from);
        }
        final String subject = getSubject(message);
        if (subject != null) {
            notificationDescriptor.setSubject(subject);
        }
        return notificationDescriptor;
    }

    /**
     * Strips a leading bracketed tag together with the spaces after it, cutting at the first "]":
     * "[Repo] Item changed" becomes "Item changed". A subject that starts with "[" but has no "]",
     * or that does not start with "[", is returned unchanged.
     */
    private String getSubject(MailMessage message) {
        String subject = message.getSubject();
        if (subject != null && subject.startsWith("[")) {
            int closingIndex = subject.indexOf("]");
            if (closingIndex != -1) {
                subject = subject.substring(closingIndex + 1);
                subject = subject.trim();
            }
        }
        return subject;
    }
}
