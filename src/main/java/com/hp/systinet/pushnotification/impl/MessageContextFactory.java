/*
 * Declares how a MessageContext is built from a notification descriptor and its data object,
 * either without property resolvers or with an explicit list of them.
 */
package com.hp.systinet.pushnotification.impl;

import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.resolver.property.PropertyResolver;

import java.util.List;

/**
 * Creates the MessageContext for a notification descriptor and its data.
 *
 */

public interface MessageContextFactory {

    <T> MessageContext createMessageContext(NotificationDescriptor<T> descriptor, T data, boolean preview);
    
    /**
     * The implementation passes this list straight to the MessageContext constructor.
     */
    public <T> MessageContext createMessageContext(NotificationDescriptor<T> descriptor, T data, boolean preview,  List<PropertyResolver<?>> propertyResolvers);
    
}
