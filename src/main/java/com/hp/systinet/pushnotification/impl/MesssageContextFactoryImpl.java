/*
 * Builds a MessageContext from a descriptor and its data. The context takes its locale from
 * L10n.getContextLocale() and also receives the preview flag, the property resolvers, the
 * descriptor's sender and user, and one runtime property for each message property of the
 * descriptor. The three-argument form delegates with an empty resolver list.
 */
package com.hp.systinet.pushnotification.impl;

import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.resolver.property.PropertyResolver;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hp.systinet.localization.L10n;

/**
 * This class is used for creating a MessageContext based on parameters like data
 * object, locale and mail settings like default and property resolvers.
 * 
 * 
 */
public class MesssageContextFactoryImpl implements MessageContextFactory {

    public <T> MessageContext createMessageContext(final NotificationDescriptor<T> descriptor, final T data,
	    final boolean preview) {
	// An immutable empty list is passed instead of null, so the context never receives a null
	// resolver list on this path.
	return createMessageContext(descriptor, data, preview, Collections.<PropertyResolver<?>> emptyList());
    }
    
    public <T> MessageContext createMessageContext(final NotificationDescriptor<T> descriptor, final T data,
	    final boolean preview, final List<PropertyResolver<?>> propertyResolvers) {

	// The locale comes from L10n.getContextLocale() and not from the descriptor.
	MessageContext context = new MessageContext(data, L10n.getContextLocale(), preview, propertyResolvers);
	context.setSender(descriptor.getSender());
	context.setUser(descriptor.getUser());
	// The descriptor must return a non-null message property map, otherwise this loop throws
	// NullPointerException.
	for (Map.Entry<String, String> entry : descriptor.getMessageProperties().entrySet()) {
	    context.putRuntimeProperty(entry.getKey(), entry.getValue());
	}
	return context;
    }

}
