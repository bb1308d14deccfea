/*
 * Describes one notification definition: its id, the template ids for subject and body, and a
 * NotificationSection each for mail sections, recipient resolvers and related-data resolvers.
 */
package com.hp.systinet.pushnotification.api.notification;

import com.hp.systinet.pushnotification.api.mailsection.MailSection;
import com.hp.systinet.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.systinet.pushnotification.api.resolver.related.RelatedDataResolver;

public interface Notification {

    String getNotificationId();

    String getSubjectTemplateId();

    String getBodyTemplateId();

    NotificationSection<MailSection<?>> getMailSection();

    NotificationSection<RecipientResolver<?>> getRecipientResolver();

    NotificationSection<RelatedDataResolver<?>> getRelatedDataResolver();

}
