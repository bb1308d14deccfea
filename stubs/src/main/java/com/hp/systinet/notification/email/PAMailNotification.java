// Stand-in for the host platform's HTML mail notification, as handed to the mail delivery.
package com.hp.systinet.notification.email;

import com.hp.systinet.notification.Notification;

import java.util.List;

import javax.activation.DataSource;

public class PAMailNotification implements Notification {
    private final List<MailAddress> recipients;
    private final MailAddress sender;
    private final String subject;
    private final String body;
    private final MailAddress replyTo;
    private final List<DataSource> attachments;
    private final String domainId;

    public PAMailNotification(List<MailAddress> recipients, MailAddress sender, String subject, String body,
            MailAddress replyTo, List<DataSource> attachments, String domainId) {
        this.recipients = recipients;
        this.sender = sender;
        this.subject = subject;
        this.body = body;
        this.replyTo = replyTo;
        this.attachments = attachments;
        this.domainId = domainId;
    }

    public List<MailAddress> getRecipients() {
        return recipients;
    }

    public MailAddress getSender() {
        return sender;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public List<DataSource> getAttachments() {
        return attachments;
    }

    public String getDomainId() {
        return domainId;
    }
}
