/*
 * Resolves named properties by reflection: once the key set is injected, afterPropertiesSet maps
 * each key to a public getter taking a MessageContext, and get() invokes that getter. When caching
 * is on, non-null results are kept in the message context's runtime properties under a
 * class-qualified key, so repeated lookups in one context skip the invocation. The key set must be
 * set before afterPropertiesSet runs, because keys without a mapped method fail validation in
 * get().
 */
package com.hp.systinet.pushnotification.api.resolver.property;

import com.hp.systinet.license.features.LmFeatures;
import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.ProductFeatureEnforcer;
import com.hp.systinet.pushnotification.api.exception.NotificationRuntimeException;
import com.hp.systinet.pushnotification.impl.l10n.L10nPushNotification;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public abstract class AbstractPropertyResolver<T> implements PropertyResolver<T>, InitializingBean, ProductFeatureEnforcer {

    protected final Log log = LogFactory.getLog(getClass());

    /**
     * When true, non-null results are written to and read from the context's runtime properties;
     * defaults to false.
     */
    private boolean cacheResults;

    /**
     * Filled by initializeMethodMap; get() rejects any key absent here.
     */
    private final Map<String, Method> keyMethodMap = new HashMap<String, Method>();

    private Set<String> keySet = new HashSet<String>();

    private final Object lock = new Object();

    private LmFeatures.LmFeature requiredFeature;

    @Override
    public Set<String> keySet() {
        return Collections.unmodifiableSet(keySet);
    }

    public void setKeySet(final Set<String> keySet) {
        this.keySet = keySet;
    }

    public boolean isCacheResults() {
        return cacheResults;
    }

    public void setCacheResults(final boolean cacheResults) {
        this.cacheResults = cacheResults;
    }


    public void setRequiredFeature(final LmFeatures.LmFeature requiredFeature) {
        this.requiredFeature = requiredFeature;
    }

    @Override
    public Object get(final String key, final MessageContext messageContext) {
        Validate.notNull(key);
        // Throws IllegalArgumentException for a key that was not in the key set at initialization.
        Validate.isTrue(keyMethodMap.containsKey(key));

        // see if result is cached for given key
        Object result = null;
        if (cacheResults) {
            result = getFromRuntimeProperties(key, messageContext);
            if (result != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Result for key [" + key + "] obtained from runtime properties");
                }
            }
        }

        // result not found, we need to invoke method to obtain the result
        if (result == null) {
            // A null result is never cached, so a getter returning null runs again on every call.
            result = invokeResolverGetMethod(key, messageContext);
            if (cacheResults && result != null) {
                putInRuntimeProperties(key, result, messageContext);
            }
        }
        return result;
    }

    @Override
    public boolean accept(final T data) {
        // Accepts any data; the argument is not inspected.
        return true;
    }

    @Override
    /**
     * Create method map for getters
     */
    public void afterPropertiesSet() throws Exception {
        initializeMethodMap();
    }

    public LmFeatures.LmFeature getRequiredFeature() {
        return requiredFeature;
    }

    protected void initializeMethodMap() {
        // The private lock keeps concurrent initializations from filling the HashMap at the same
        // time.
        synchronized (lock) {
            for (String key : keySet) {
                // Key "ownerName" maps to method getOwnerName(MessageContext); an empty key makes
                // substring throw StringIndexOutOfBoundsException.
                String methodName = "get" + key.substring(0, 1).toUpperCase() + key.substring(1);

                try {
                    // getMethod finds only public methods, inherited ones included, so each getter
                    // must be public.
                    Method method = getClass().getMethod(methodName, MessageContext.class);
                    keyMethodMap.put(key, method);
                } catch (NoSuchMethodException e) {
                    throw new NotificationRuntimeException(new L10nPushNotification("abstract_property_resolver.no_such_method_name", new Object[]{methodName}));
                }
            }
        }
    }

    protected Object getFromRuntimeProperties(final String key, final MessageContext context) {
        final String runtimePropertiesKey = createRuntimePropertyKey(key);
        return context.getRuntimeProperty(runtimePropertiesKey);
    }

    protected void putInRuntimeProperties(final String key, final Object data, final MessageContext context) {
        final String runtimePropertyKey = createRuntimePropertyKey(key);
        context.putRuntimeProperty(runtimePropertyKey, data);
    }

    protected Object invokeResolverGetMethod(final String key, final MessageContext messageContext) {
        try {
            final Method method = keyMethodMap.get(key);
            if (log.isDebugEnabled()) {
                log.debug("Delegating get for key [" + key + "] to method [" + method + "]");
            }
            final Object result = method.invoke(this, messageContext);
            if (log.isDebugEnabled()) {
                log.debug("Invoked method [" + method + "] returned " + result);
            }
            return result;

        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // An exception thrown by the getter itself is reached through the cause of this
            // InvocationTargetException.
            throw new IllegalStateException(e);
        }
    }




    /**
     * The concrete class name prefix keeps resolvers sharing one context apart: key "name" in
     * class com.example.X becomes "com.example.X.name".
     */
    protected String createRuntimePropertyKey(final String key) {
        final StringBuilder result = new StringBuilder();
        result.append(getClass().getName());
        result.append(".");
        result.append(key);
        return result.toString();
    }
}
