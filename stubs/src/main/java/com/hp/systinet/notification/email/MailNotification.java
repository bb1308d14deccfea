// Stand-in for the host platform's old-style mail notification: addresses, sender, one message per
// target type, and the values its message templates are filled with.
package com.hp.systinet.notification.email;

import com.hp.systinet.notification.Notification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailNotification implements Notification {
    private final List<MailAddress> addresses;

    private final MailAddress from;

    private final Map<String, Object> messages = new HashMap<String, Object>();

    private final Object[] templateArguments;

    public MailNotification(List<MailAddress> addresses, MailAddress from, Object... templateArguments) {
        this.addresses = addresses;
        this.from = from;
        this.templateArguments = templateArguments;
    }

    public List<MailAddress> getAddresses() {
        return addresses;
    }

    public Object getFrom() {
        return from;
    }

    public Object getMessage(String targetType) {
        return messages.get(targetType);
    }

    public void setMessage(String targetType, Object message) {
        messages.put(targetType, message);
    }

    public Object[] getTemplateArguments() {
        return templateArguments;
    }
}
