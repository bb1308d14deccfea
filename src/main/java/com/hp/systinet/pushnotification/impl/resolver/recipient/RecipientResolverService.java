package com.hp.systinet.pushnotification.impl.resolver.recipient;

import com.hp.systinet.pushnotification.api.NotificationCommand;
import com.hp.systinet.pushnotification.api.resolver.recipient.MailRecipient;

import java.util.Set;

/**
 * Highlevel RecipientResolver service. Used to resolve recipients for given NotificationCommand object.
 *
 */
public interface RecipientResolverService {
    <T> Set<MailRecipient<T>> resolveRecipients(NotificationCommand<T> command);
}
