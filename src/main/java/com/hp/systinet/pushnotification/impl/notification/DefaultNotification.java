/*
 * Holds the settings of one notification: its id, the template ids for the subject and body, and
 * three sections. The sections hold the mail sections, the recipient resolvers and the
 * related-data resolvers. The id normally comes from the bean name through setBeanName.
 */
package com.hp.systinet.pushnotification.impl.notification;

import com.hp.systinet.pushnotification.api.mailsection.MailSection;
import com.hp.systinet.pushnotification.api.notification.Notification;
import com.hp.systinet.pushnotification.api.notification.NotificationSection;
import com.hp.systinet.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.systinet.pushnotification.api.resolver.related.RelatedDataResolver;

import org.springframework.beans.factory.BeanNameAware;

/**
 * Default implementation of Notification. Containing informations about templates for subject and body
 * and information about mail and resolvers. For spring should be used for creating beans so that
 * bean name from bean factory becomes notification id.
 */
public class DefaultNotification implements Notification, BeanNameAware {
    private String notificationId;

    private String subjectTemplateId;

    private String bodyTemplateId;

    /**
     * Each section starts as a new NotificationSection, so its getter returns a non-null value
     * unless a setter was given null.
     */
    private NotificationSection<MailSection<?>> mailSection = new NotificationSection<MailSection<?>>();

    private NotificationSection<RecipientResolver<?>> recipientResolver = new NotificationSection<RecipientResolver<?>>();

    private NotificationSection<RelatedDataResolver<?>> relatedDataResolver = new NotificationSection<RelatedDataResolver<?>>();

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getSubjectTemplateId() {
        return subjectTemplateId;
    }

    public void setSubjectTemplateId(String subjectTemplateId) {
        this.subjectTemplateId = subjectTemplateId;
    }

    public String getBodyTemplateId() {
        return bodyTemplateId;
    }

    public void setBodyTemplateId(String bodyTemplateId) {
        this.bodyTemplateId = bodyTemplateId;
    }

    /**
     * Returns the held instance itself, not a copy, so changes made through it affect this
     * notification.
     */
    public NotificationSection<MailSection<?>> getMailSection() {
        return mailSection;
    }

    public void setMailSection(
            NotificationSection<MailSection<?>> mailSection) {
        this.mailSection = mailSection;
    }

    public NotificationSection<RecipientResolver<?>> getRecipientResolver() {
        return recipientResolver;
    }

    public void setRecipientResolver(
            NotificationSection<RecipientResolver<?>> recipientResolver) {
        this.recipientResolver = recipientResolver;
    }

    public NotificationSection<RelatedDataResolver<?>> getRelatedDataResolver() {
        return relatedDataResolver;
    }

    public void setRelatedDataResolver(
            NotificationSection<RelatedDataResolver<?>> relatedDataResolver) {
        this.relatedDataResolver = relatedDataResolver;
    }

    /**
     * Spring calls this after it has applied bean properties. A notificationId set as a property
     * is therefore replaced by the bean name.
     */
    public void setBeanName(String name) {
        this.notificationId = name;
    }
}
