package com.hp.systinet.pushnotification.api;

import com.hp.systinet.pushnotification.api.dao.NotificationKey;
import com.hp.systinet.pushnotification.api.exception.NotificationRuntimeException;
import com.hp.systinet.pushnotification.api.mailsection.HtmlMailMessage;
import com.hp.systinet.pushnotification.api.mailsection.MailSection;
import com.hp.systinet.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.systinet.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.systinet.pushnotification.api.resolver.related.RelatedDataResolver;

import java.io.Reader;
import java.util.List;
import java.util.Set;

/**
 * Push notification API used for creating notification descriptors, sending
 * different types of notifications, and getting notification meta information.
 */
public interface PushNotificationApi {
    /**
     * Creates notification descriptor.
     *
     * @param templateName
     *            the template name
     * @param object
     *            object to which notification is related
     * @param preview
     *            if notification descriptor is created for preview purpose
     * @param <E> the notification data class
     * @return notification descriptor
     */
    <E> NotificationDescriptor<E> createDescriptor(String templateName, E object, boolean preview) throws NotificationRuntimeException;

    /**
     * Loads notification descriptor from another notification descriptor.
     *
     * @param oldNotificationDescriptor
     *            old notification descriptor
     * @param templateName
     *            template name
     * @param object
     *            object to which notification is related
     * @param preview
     *            if notification descriptor is created for preview purpose
     * @param <E> the notification data class
     * @return new notification descriptor
     */
    <E> NotificationDescriptor<E> loadDescriptor(NotificationDescriptor oldNotificationDescriptor,
            String templateName, E object, boolean preview) throws NotificationRuntimeException;

    /**
     * Send notification according to defined descriptor.
     *
     * @param <T> the notification data class
     * @param command
     *            notification command
     */
    <T> void sendNotification(NotificationCommand<T> command);

    /**
     * Send notification according to defined descriptor.
     *
     * @param <T> the notification data class
     * @param command
     *            notification command
     * @param sync
     *            In case this argument is <code>true</code> the caller of this method waits for sending notification.
     *            If <code>false</code> the notification is sent asynchronously.
     */
    <T> void sendNotification(NotificationCommand<T> command, boolean sync);

    /**
     * Send notification according to prepared notification descriptor.
     *
     * @param notification
     *            prepared notification
     * @param sync
     *            In case this argument is <code>true</code> the caller of this method waits for sending notification.
     *            If <code>false</code> the notification is sent asynchronously.
     */
    void sendNotification(PreparedNotification notification, boolean sync);

    /**
     * Prepare notification - useful for privacy/security constraints checking through
     * {@link PreparedNotification#removeRecipients(java.util.Collection)}.
     *
     * @param command
     *            notification command
     * @return prepared notification
     * @param <T> the notification data class
     */
    <T> PreparedNotification prepareNotification(NotificationCommand<T> command);

    /**
     * Preview notification HTML content.
     *
     * @param command
     *            notification command.
     * @return  the notification e-mail message
     */
    HtmlMailMessage preview(NotificationCommand command);

    /**
     * Get list of mail sections.
     *
     * @param templateName
     *            template name
     * @param admin
     *            defines if administrator's templates directory should be used
     * @return list of mail sections
     */
    List<MailSection<?>> getMailSections(String templateName, boolean admin) throws NotificationRuntimeException;

    /**
     * Get list of recipient resolvers.
     *
     * @param templateName
     *            template name
     * @param admin
     *            defines if administrator's templates directory should be used
     * @return list of recipient resolvers
     */
    List<RecipientResolver<?>> getRecipientResolvers(String templateName, boolean admin) throws NotificationRuntimeException;

    /**
     * Get list of related data resolvers.
     *
     * @param templateName
     *            template name
     * @param admin
     *            defines if administrator's templates directory should be used
     * @return list of related data resolvers
     */
    List<RelatedDataResolver<?>> getRelatedDataResolvers(String templateName, boolean admin)
            throws NotificationRuntimeException;

    /**
     * Transforms {@link NotificationDescriptor} into string.
     *
     * @param descriptor
     *            notification descriptor
     * @return serialized {@link NotificationDescriptor}
     * @throws NotificationRuntimeException
     *             if the descriptor cannot be serialized
     */
    String toXml(NotificationDescriptor<?> descriptor) throws NotificationRuntimeException;

    /**
     * Transforms string into {@link NotificationDescriptor}.
     *
     * @param reader
     *            the reader for serialized {@link NotificationDescriptor}
     * @param <T> the notification data class
     * @return notification descriptor
     * @throws NotificationRuntimeException
     *             if the descriptor cannot be read
     */
    <T> NotificationDescriptor<T> fromXml(Reader reader) throws NotificationRuntimeException;

    /**
     * Resolves and returns recipients.
     *
     * @param descriptor
     *            notification descriptor
     * @param object
     *            object to which notification is related
     * @param <T> the notification data class
     * @return resolved recipients
     */
    <T>  Set<MailRecipient<T>> resolveRecipients(NotificationDescriptor<T> descriptor, T object);

    //----------------------------------------------------------------------------------------
    // Delayed notification API.
    //----------------------------------------------------------------------------------------

    /**
     * Schedules notification sending for a later time.
     *
     * @param command notification command
     * @param delayMillis delay in milliseconds (1 second = 1000 milliseconds)
     * @param key optional key (or null)
     * @throws NotificationRuntimeException if the notification cannot be scheduled
     */
    void sendDelayedNotification(NotificationCommand command, long delayMillis, NotificationKey key)
            throws NotificationRuntimeException;

    /**
     * Cancels the delayed notification with the given key.
     *
     * @param key notification key
     * @return cancellation result
     */
    boolean cancelDelayedNotification(NotificationKey key) throws NotificationRuntimeException;

    /**
     * Cancels the delayed notifications with the given keys.
     *
     * @param keys notification keys
     * @return cancellation result count
     */
    int cancelDelayedNotifications(List<NotificationKey> keys) throws NotificationRuntimeException;
}
