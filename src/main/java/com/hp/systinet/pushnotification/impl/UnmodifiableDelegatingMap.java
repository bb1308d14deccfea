/*
 * Presents a read-only map that merges a plain property map with the keys offered by the property
 * resolvers accepted for the context's data object. Plain properties take precedence over resolver
 * keys in get and entrySet. Resolver values are not stored; each lookup calls the resolver again
 * with the message context. Mutating operations, containsValue and values throw
 * UnsupportedOperationException.
 */
package com.hp.systinet.pushnotification.impl;

import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.resolver.property.PropertyResolver;
import com.hp.systinet.pushnotification.impl.util.NotificationAcceptorHelper;
import com.hp.systinet.spring.BeanFactoryHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An unmodifyable map that contains user defined resolvers and system ones.
 * Relies on the PropertyResolver API.
 * 
 */
public class UnmodifiableDelegatingMap implements Map<String, Object> {

	private static final Log log = LogFactory
			.getLog(UnmodifiableDelegatingMap.class);

	/**
	 * Field initializers run before the constructor body, so the helper is already set when
	 * initializeResolversSet uses it.
	 */
	private NotificationAcceptorHelper acceptorHelper = (NotificationAcceptorHelper) BeanFactoryHelper
			.getBean(NotificationAcceptorHelper.class);

	/**
	 * Held by reference, so later changes to the caller's map show through this view.
	 */
	private final Map<String, Object> properties;

	private final MessageContext context;

	/**
	 * Maps each key offered by an accepted resolver to a lazy entry that asks that resolver.
	 */
	private final Map<String, Map.Entry<String, Object>> resolvers = new HashMap<String, Map.Entry<String, Object>>();

	public UnmodifiableDelegatingMap(
			final List<PropertyResolver<?>> propertyResolvers,
			final MessageContext context, final Map<String, Object> properties) {
		this.properties = properties;
		this.context = context;

		initializeResolversSet(propertyResolvers);

	}

	public int size() {
		// A key present in both maps is counted once, as in keySet.
		return keySet().size();
	}

	/**
	 * True only when neither source has any keys.
	 */
	public boolean isEmpty() {
		return resolvers.isEmpty() && properties.isEmpty();
	}

	public boolean containsKey(final Object key) {
		return resolvers.containsKey(key) || properties.containsKey(key);
	}

	public boolean containsValue(final Object value) {
		throw new UnsupportedOperationException();
	}

	public Object get(final Object key) {
		Object result = null;
		// A non-String key always yields null. A key present in properties returns that value even
		// when it is null, and the resolver is then never called; for example, a key "x" present
		// in both maps returns the property value.
		if (key instanceof String) {
			if (properties.containsKey(key)) {
				result = properties.get(key);
			} else if (resolvers.containsKey(key)) {
				Entry<String, Object> entry = resolvers.get(key);
				// The resolver is called on every get, and nothing is cached.
				result = entry.getValue();
			}
		}
		return result;
	}

	public Object put(final String key, final Object value) {
		throw new UnsupportedOperationException();
	}

	public Object remove(final Object key) {
		throw new UnsupportedOperationException();
	}

	public void putAll(final Map<? extends String, ?> t) {
		throw new UnsupportedOperationException();
	}

	public void clear() {
		throw new UnsupportedOperationException();
	}

	public Set<String> keySet() {
		// Returns a fresh snapshot on each call, so later changes to the property map do not reach
		// a set already returned.
		Set<String> result = new HashSet<String>();
		result.addAll(resolvers.keySet());
		result.addAll(properties.keySet());
		return Collections.unmodifiableSet(result);
	}

	public Collection<Object> values() {
		throw new UnsupportedOperationException();
	}

	public Set<Map.Entry<String, Object>> entrySet() {
		Set<Map.Entry<String, Object>> result = new HashSet<Map.Entry<String, Object>>();
		// Resolver entries stay lazy here. Their values are computed only when getValue is called
		// on them. As in get, a plain property hides a resolver entry with the same key.
		for (Map.Entry<String, Object> entry : resolvers.values()) {
			if (!properties.containsKey(entry.getKey())) {
				result.add(entry);
			}
		}
		result.addAll(properties.entrySet());
		return Collections.unmodifiableSet(result);
	}

	private void initializeResolversSet(
			final List<PropertyResolver<?>> propertyResolvers) {
		// Resolvers are visited in list order, and a later accepted resolver that declares the
		// same key replaces the earlier entry; for example, if A and B both declare "owner", B
		// serves it.
		for (PropertyResolver<?> propertyResolver : propertyResolvers) {
			if (acceptorHelper.accept(propertyResolver, context
					.getDataObject())) {
				for (String property : propertyResolver.keySet()) {
					resolvers.put(property, new DelegatingMapEntry(property,
							propertyResolver, context));
				}
			}
		}
	}

	/**
	 * Its value is fetched from its resolver on demand, and because equals and hashCode are not
	 * overridden, two entries are equal only when they are the same object.
	 */
	private static class DelegatingMapEntry implements Map.Entry<String, Object> {

		private final PropertyResolver<?> propertyResolver;

		private final MessageContext context;

		private final String key;

		public DelegatingMapEntry(final String key,
				final PropertyResolver<?> propertyResolver,
				final MessageContext context) {
			this.propertyResolver = propertyResolver;
			this.context = context;
			this.key = key;

		}

		public String getKey() {
			return key;
		}

		public Object getValue() {
			if (log.isDebugEnabled()) {
				log.debug("Delegating to property resolver ["
						+ propertyResolver + "] with key [" + key + "]");
			}
			// The resolver is queried with this key and the full message context each time.
			return propertyResolver.get(key, context);
		}

		public Object setValue(final Object value) {
			throw new UnsupportedOperationException();
		}

	}

}
