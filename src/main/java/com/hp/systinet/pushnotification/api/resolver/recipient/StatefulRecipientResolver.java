package com.hp.systinet.pushnotification.api.resolver.recipient;

import com.hp.systinet.pushnotification.api.NotificationDescriptor;

import java.util.Set;

/**
 * Interface responsible for recipient resolution for message entities that depend on state of pushnotification process descriptor and type. This
 * interface should be used in place of {@link RecipientResolver} by resolvers that depend on type and state of {@link NotificationDescriptor}.
 *
 */
public interface StatefulRecipientResolver<T> {

    /**
     * Resolve recipients basing on state and type of notification descriptor.
     *
     * @param data data
     * @param descriptor descriptor instance
     * @return set of resolved email addresses
     */
    Set<MailRecipient<T>> resolveRecipients(T data, NotificationDescriptor descriptor);
}
