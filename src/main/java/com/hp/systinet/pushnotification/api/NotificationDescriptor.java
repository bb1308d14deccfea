package com.hp.systinet.pushnotification.api;

import com.hp.systinet.annotation.NotNull;
import com.hp.systinet.notification.email.MailAddress;
import com.hp.systinet.pushnotification.api.dao.Serializer;
import com.hp.systinet.pushnotification.api.mailsection.MailSection;
import com.hp.systinet.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.systinet.pushnotification.api.resolver.related.RelatedDataResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

public final class NotificationDescriptor<T> {
    /** Empty string constant. */
    private static final String EMPTY_STRING = "";

    /** mail subject. */
    private String subject = EMPTY_STRING;

    /** mail template. */
    private String body = EMPTY_STRING;

    /** mail sender. */
    private MailAddress sender;

    /** serializer used. */
    private Serializer serializer;

    /** user used. */
    private String user;

    /** mail sections included. */
    private List<MailSection<?>> mailSections = new ArrayList<MailSection<?>>();

    /** recipient resolvers. */
    private List<RecipientResolver<T>> recipientResolvers = new ArrayList<RecipientResolver<T>>();

    /** related data resolvers. */
    private List<RelatedDataResolver<T>> relatedDataResolvers = new ArrayList<RelatedDataResolver<T>>();

    /** any additional recipients irrelevant of the data object. */
    private List<MailAddress> additionalRecipients = new ArrayList<MailAddress>();

    /**
     * Arbitrary descriptor specific properties which may be used to transfer
     * additional information to descriptor "processors".
     */
    private Map<String, String> messageProperties = new HashMap<String, String>();

    /**
     * @return Notification e-mail subject.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @param subject Notification e-mail subject.
     */
    public void setSubject(String subject) {
        // Null is stored as the empty constant, so subject is never null. equals relies on this
        // when it calls subject.equals without a null check.
        if (subject == null) {
            this.subject = EMPTY_STRING;
        } else {
            this.subject = subject;
        }
    }

    /**
     * @return e-mail body.
     */
    public String getBody() {
        return body;
    }

    /**
     * @param body e-mail body.
     */
    public void setBody(String body) {
        // Same rule as setSubject: body is never null, which equals relies on.
        if (body == null) {
            this.body = EMPTY_STRING;
        } else {
            this.body = body;
        }
    }

    /**
     * @return recipient resolvers.
     */
    public List<RecipientResolver<T>> getRecipientResolvers() {
        return recipientResolvers;
    }

    /**
     * @param recipientResolvers recipient resolvers.
     */
    public void setRecipientResolvers(List<RecipientResolver<T>> recipientResolvers) {
        // Validate.notNull throws IllegalArgumentException on null. This keeps the list non-null
        // for equals, which calls recipientResolvers.equals directly.
        Validate.notNull(recipientResolvers);
        this.recipientResolvers = recipientResolvers;
    }

    /**
     * @return mail sections.
     */
    public List<MailSection<?>> getMailSections() {
        return mailSections;
    }

    /**
     * @param mailSections mail sections.
     */
    public void setMailSections(List<MailSection<?>> mailSections) {
        // Same non-null guarantee as for recipientResolvers, needed by equals.
        Validate.notNull(mailSections);
        this.mailSections = mailSections;
    }

    /**
     * @return related data resolvers.
     */
    public List<RelatedDataResolver<T>> getRelatedDataResolvers() {
        return relatedDataResolvers;
    }

    /**
     * @param relatedDataResolvers related data resolvers.
     */
    public void setRelatedDataResolvers(List<RelatedDataResolver<T>> relatedDataResolvers) {
        // Same non-null guarantee as for recipientResolvers, needed by equals.
        Validate.notNull(relatedDataResolvers);
        this.relatedDataResolvers = relatedDataResolvers;
    }

    /**
     * @return any additional recipients irrelevant of the data object.
     */
    public List<MailAddress> getAdditionalRecipients() {
        return additionalRecipients;
    }

    /**
     * @param additionalRecipients any additional recipients irrelevant of the data object.
     */
    public void setAdditionalRecipients(List<MailAddress> additionalRecipients) {
        // Same non-null guarantee as for recipientResolvers, needed by equals.
        Validate.notNull(additionalRecipients);
        this.additionalRecipients = additionalRecipients;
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
    @NotNull
    public String getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(String user) {
        this.user = user;
    }

    public void setMessageProperties(Map<String, String> messageProperties) {
        this.messageProperties = messageProperties;
    }

    public Map<String, String> getMessageProperties() {
        return messageProperties;
    }

    /**
     * @return the serializer
     */
    public Serializer getSerializer() {
        return serializer;
    }

    /**
     * @param serializer the serializer to set
     */
    public void setSerializer(Serializer serializer) {
        this.serializer = serializer;
    }

    /**
     * Serializer and user are left out of both equals and hashCode. Descriptors differing only in
     * those fields compare equal, and the two methods stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison. The generic type T is not part of the check.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NotificationDescriptor that = (NotificationDescriptor) o;

        if (!body.equals(that.body)) {
            return false;
        }
        if (sender != null ? !sender.equals(that.sender) : that.sender != null) {
            return false;
        }
        if (!subject.equals(that.subject)) {
            return false;
        }
        // List equality is order-sensitive. The same resolvers or sections in a different order
        // make descriptors unequal.
        if (!additionalRecipients.equals(that.additionalRecipients)) {
            return false;
        }
        if (!mailSections.equals(that.mailSections)) {
            return false;
        }
        if (!relatedDataResolvers.equals(that.relatedDataResolvers)) {
            return false;
        }
        if (!recipientResolvers.equals(that.recipientResolvers)) {
            return false;
        }
        if (!messageProperties.equals(that.messageProperties)) {
            return false;
        }

        return true;
    }

    /**
     * The hash is built from the lists and map that the getters return live. Mutating them after a
     * descriptor is used as a hash key changes its hash.
     */
    @Override
    public int hashCode() {
        int result = subject != null ? subject.hashCode() : 0;
        result = 31 * result + (body != null ? body.hashCode() : 0);
        result = 31 * result + (sender != null ? sender.hashCode() : 0);
        result = 31 * result + (mailSections != null ? mailSections.hashCode() : 0);
        result = 31 * result + (recipientResolvers != null ? recipientResolvers.hashCode() : 0);
        result = 31 * result + (relatedDataResolvers != null ? relatedDataResolvers.hashCode() : 0);
        result = 31 * result + (additionalRecipients != null ? additionalRecipients.hashCode() : 0);
        result = 31 * result + (messageProperties != null ? messageProperties.hashCode() : 0);
        return result;
    }
}
