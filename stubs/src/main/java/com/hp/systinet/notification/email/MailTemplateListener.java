// Stand-in for the host platform's old-style mail templating: the e-mail message's subject and body
// are MessageFormat patterns, filled with the notification's template arguments.
package com.hp.systinet.notification.email;

import com.hp.systinet.notification.NotificationException;
import com.hp.systinet.notification.TargetType;

import java.text.MessageFormat;

public class MailTemplateListener {
    public void process(MailNotification notification) throws NotificationException {
        MailMessage message = (MailMessage) notification.getMessage(TargetType.EMAIL.toString());
        try {
            message.setSubject(MessageFormat.format(message.getSubject(), notification.getTemplateArguments()));
            message.setBody(MessageFormat.format(message.getBody(), notification.getTemplateArguments()));
        } catch (IllegalArgumentException e) {
            throw new NotificationException("Invalid mail template", e);
        }
    }
}
