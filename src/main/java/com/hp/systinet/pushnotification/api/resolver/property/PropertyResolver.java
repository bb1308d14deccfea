/*
 * Contract for resolvers that expose a set of property keys and compute each key's value from a
 * message context.
 */
package com.hp.systinet.pushnotification.api.resolver.property;

import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.NotificationAcceptor;

import java.util.Set;

public interface PropertyResolver<T> extends NotificationAcceptor<T> {

    Set<String> keySet();

    Object get(String key, MessageContext messageContext);

}
