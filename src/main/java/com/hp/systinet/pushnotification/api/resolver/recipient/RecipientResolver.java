package com.hp.systinet.pushnotification.api.resolver.recipient;

import com.hp.systinet.pushnotification.api.NotificationAcceptor;

import java.util.Set;

/**
 * Interface common to all recepient resolvers in notification resolution process. Recipient resolver is responsible of delivering message recipients
 * for messages of interest.
 * <p/>
 * A recipient resolver must be able to detect if it can be used for a given entity and must resolve all recipients that might potentially receive
 * the entity of interest.
 * </p>
 */
public interface RecipientResolver<T> extends NotificationAcceptor<T> {

    /**
     * AbstractRecipientResolver stamps this ID into every MailRecipient it creates or forwards.
     */
    String getId();

    String getName();

    String getDescription();

    boolean isPublic();

    /**
     * Resolve recipients for given data.
     *
     * @param data data to resolve recipients for
     * @return set of mail recipient entities to be used for dispatching.
     */
    Set<MailRecipient<T>> resolveRecipients(T data);
}
