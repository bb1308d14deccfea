package com.hp.systinet.pushnotification.api;

import com.hp.systinet.notification.email.MailAddress;
import com.hp.systinet.pushnotification.api.resolver.property.PropertyResolver;
import com.hp.systinet.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.systinet.pushnotification.impl.UnmodifiableDelegatingMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * The message context encapsulating runtime properties (parameters, data
 * related recipients list, locale) given to all template property resolvers.
 */
public final class MessageContext {
    /**
     * The object the notification is about; returned as given and never copied.
     */
    private final Object dataObject;

    private final Locale locale;

    private final boolean preview;

    /**
     * ConcurrentHashMap rejects null keys and values, so putRuntimeProperty with a null value
     * throws NullPointerException. A null key also throws in put, get, contains and remove.
     */
    private final Map<String, Object> runtimeProperties = new ConcurrentHashMap<String, Object>();

    //with intention to be thread safe
    private final Map<String, Object> templateProperties = new ConcurrentHashMap<String, Object>();

    /**
     * Starts empty, so getRecipients and getResolvedRecipients return empty sets until
     * setRecipients is called.
     */
    private Set<MailAddress> recipients = new HashSet<MailAddress>();

    private MailAddress currentRecipient;

    private MailAddress sender;

    private String user;

    /**
     * Captured once when the context is constructed, so every recipient processed with this
     * context shares the same timestamp.
     */
    private final Date notificationCreatedDate = new Date();

    /**
     * Empty unless the four-argument constructor supplies a list. The list is handed to every map
     * returned by getTemplateProperties.
     */
    private List<PropertyResolver<?>> propertyResolvers = new ArrayList<PropertyResolver<?>>();

    /**
     * Constructor.
     *
     * @param dataObject the object for which is service called
     * @param locale     the desired locale of request
     * @param preview    if this is preview call
     */
    public MessageContext(Object dataObject, Locale locale, boolean preview) {
        this.dataObject = dataObject;
        this.locale = locale;
        this.preview = preview;
    }

    /**
     * Constructor.
     *
     * @param dataObject        the object for which is service called
     * @param locale            the desired locale of request
     * @param preview           if this is preview call
     * @param propertyResolvers the context property resolvers
     */
    public MessageContext(Object dataObject, Locale locale, boolean preview,
            List<PropertyResolver<?>> propertyResolvers) {
        // Chains first so the three final fields are assigned. The resolver list then replaces the
        // empty default.
        this(dataObject, locale, preview);
        this.propertyResolvers = propertyResolvers;
    }

    /**
     * Returns data object describing the notifiable situation (ex. Consumer
     * object)
     *
     * @return data object describing the notifiable situation
     */
    public Object getDataObject() {
        return dataObject;
    }

    /**
     * Returns true if notification is in the preview mode.
     *
     * @return true if notification is in the preview mode
     */
    public boolean isPreview() {
        return preview;
    }

    /**
     * Returns locale associated with this message context.
     *
     * @return the locale associated with this message context
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Returns true is property is set already in template property map.
     *
     * @param key - the key of property
     * @return true if property is set already
     */
    public boolean containsTemplateProperty(String key) {
        return templateProperties.containsKey(key);
    }

    /**
     * Adds a template property.
     *
     * @param key    the property key
     * @param object the property value
     * @return previous value of property associated with this key or NULL if no
     *         there was no such property
     */
    public Object putTemplateProperty(String key, Object object) {
        return templateProperties.put(key, object);
    }

    /**
     * Returns resolved template property which name matches with key.
     *
     * @param key the key of property
     * @return value of property
     */
    public Object getTemplateProperty(String key) {
        return templateProperties.get(key);
    }

    /**
     * Returns the mapping of property names to its values.
     *
     * @return the mapping of property names to its values
     */
    public Map<String, Object> getTemplateProperties() {
        // A new wrapper is built on each call. It is given the live templateProperties map, not a
        // copy, together with the resolvers and this context.
        return new UnmodifiableDelegatingMap(propertyResolvers, this, templateProperties);
    }

    /**
     * Removes the property from message context.
     *
     * @param key the key of property
     * @return value of removed property
     */
    public Object removeTemplateProperty(String key) {
        return templateProperties.remove(key);
    }

    /**
     * Returns true is property is set already.
     *
     * @param key - the key of property
     * @return true if property is set already
     */

    public boolean containsRuntimeProperty(String key) {
        return runtimeProperties.containsKey(key);
    }

    /**
     * Adds a runtime property.
     *
     * @param key    the property key
     * @param object the property value
     * @return previous value of property associated with this key or null if no
     *         there was no such property
     */
    public Object putRuntimeProperty(String key, Object object) {
        return runtimeProperties.put(key, object);
    }

    /**
     * Returns runtime property.
     *
     * @param key the key of property
     * @return value of property
     */
    public Object getRuntimeProperty(String key) {
        return runtimeProperties.get(key);
    }

    /**
     * Returns the runtime properties.
     *
     * @return the mapping of property names to its values
     */
    public Map<String, Object> getRuntimeProperties() {
        // Read-only view of the live map. Later put and remove calls show through a view obtained
        // earlier.
        return Collections.unmodifiableMap(runtimeProperties);
    }

    /**
     * Removes the property from message context.
     *
     * @param key the key of property
     * @return value of removed property
     */
    public Object removeRuntimeProperty(String key) {
        return runtimeProperties.remove(key);
    }

    /**
     * Returns the recipients set according to data object, assigned explicitly
     * and due to recipient resolvers.
     *
     * @return the recipients list
     */
    public Set<MailAddress> getRecipients() {
        // The view wraps the set held at call time. After setRecipients, views obtained earlier
        // still show the old set. Passing null to setRecipients makes this throw
        // NullPointerException.
        return Collections.unmodifiableSet(recipients);
    }

    /**
     * Sets the recipients list.
     *
     * @param recipients the recipients to set
     */
    public void setRecipients(Set<MailAddress> recipients) {
        // Stores the caller's set itself, so later changes the caller makes to it are visible
        // here.
        this.recipients = recipients;
    }

    /**
     * Returns the currentRecipient that is under processing.
     *
     * @return the currentRecipient
     */
    public MailAddress getCurrentRecipient() {
        return currentRecipient;
    }

    /**
     * Sets the current recipient, that is under processing.
     *
     * @param currentRecipient the currentRecipient to set
     */
    public void setCurrentRecipient(MailAddress currentRecipient) {
        this.currentRecipient = currentRecipient;
    }

    /**
     * @return the sender
     */
    public MailAddress getSender() {
        return sender;
    }

    /**
     * @param sender the sender to set
     */
    public void setSender(MailAddress sender) {
        this.sender = sender;
    }

    /**
     * @return the user
     */
    public String getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Returns those recipients that are {@link MailRecipient} instances.
     *
     * @return the resolved recipients set
     */
    public <T> Set<MailRecipient<T>> getResolvedRecipients() {
        Set<MailRecipient<T>> result = new HashSet<MailRecipient<T>>();
        for (MailAddress recipient : getRecipients()) {
            if (recipient instanceof MailRecipient) {
                // The cast is unchecked: T is chosen by the caller and not verified against the
                // recipient's actual type.
                result.add((MailRecipient<T>)recipient);
            }
        }
        return result;
    }

    /**
     * Returns the date of notification creation.
     * 
     * @return the timestamp of notification creation
     */
    public Date getNotificationCreatedDate() {
        return notificationCreatedDate;
    }

    @Override
    public String toString() {
        // Reflection includes every field, so the output contains the full property maps and
        // recipient set.
        return ToStringBuilder.reflectionToString(this);
    }
}
