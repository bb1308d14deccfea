// Stand-in for the host platform's mail delivery: prints each mail and keeps it in an outbox
// that the host's part can read.
package com.hp.systinet.notification;

import com.hp.systinet.notification.email.PAMailNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.activation.DataSource;

public class NotificationApi {
    private final List<PAMailNotification> outbox = Collections.synchronizedList(new ArrayList<PAMailNotification>());

    public void notify(Notification[] notifications) {
        for (Notification notification : notifications) {
            PAMailNotification mail = (PAMailNotification) notification;
            outbox.add(mail);
            StringBuilder text = new StringBuilder("---- mail ----\n");
            text.append("To: ").append(mail.getRecipients()).append('\n');
            text.append("From: ").append(mail.getSender()).append('\n');
            text.append("Domain: ").append(mail.getDomainId()).append('\n');
            text.append("Subject: ").append(mail.getSubject()).append('\n');
            for (DataSource attachment : mail.getAttachments()) {
                text.append("Attachment: ").append(attachment.getName()).append('\n');
            }
            text.append('\n').append(mail.getBody()).append("\n--------------");
            System.out.println(text);
        }
    }

    public List<PAMailNotification> getOutbox() {
        return outbox;
    }
}
