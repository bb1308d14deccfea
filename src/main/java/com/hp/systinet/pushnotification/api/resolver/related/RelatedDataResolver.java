package com.hp.systinet.pushnotification.api.resolver.related;

import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.NotificationAcceptor;

import java.util.Collection;

/**
 * Interface for services responsible for resolving additional data, related to main entity, that has been identified for message to be sent.
 */
public interface RelatedDataResolver<T> extends NotificationAcceptor<T> {

    String getId();

    String getName();

    String getDescription();

    boolean isPublic();

    /**
     * Resolve data collection for current messaging context.
     * 
     * @param context message context to use
     * @return collection of resolved entities
     */
    Collection<T> resolveRelatedData(MessageContext context);
}
