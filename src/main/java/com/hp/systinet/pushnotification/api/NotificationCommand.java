package com.hp.systinet.pushnotification.api;

import com.hp.systinet.pushnotification.api.listener.MessageProcessingListener;
import com.hp.systinet.pushnotification.api.resolver.recipient.MailRecipient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Command to accomplish one concrete message.
 */
public final class NotificationCommand<T> {
    /** The object of class with PushNotificationEventDefinition annotation. */
    private final T data;

    /** Notification descriptor. */
    private final NotificationDescriptor<T> notificationDescriptor;

    /** Collection of model-target recipients to which notification message could be send. */
    private final Set<MailRecipient<T>> targetRecipients = new HashSet<MailRecipient<T>>();

    /** List of message processing callbacks. */
    private List<MessageProcessingListener> callbacks = new ArrayList<MessageProcessingListener>();

    /**
     * Constructor.
     *
     * @param data
     *            the object with PushNotificationEventDefinition annotation
     * @param notificationDescriptor
     *            descriptor of email notification
     */
    public NotificationCommand(T data, NotificationDescriptor<T> notificationDescriptor) {
        // Delegates with an empty set, so the command starts with no target recipients.
        this(data, notificationDescriptor, new HashSet<MailRecipient<T>>());
    }

    /**
     * Constructor.
     *
     * @param data
     *            the object with PushNotificationEventDefinition annotation
     * @param notificationDescriptor
     *            descriptor of email notification
     * @param targetRecipients
     *            Email notification intended recipients
     */
    public NotificationCommand(T data, NotificationDescriptor<T> notificationDescriptor,
            Collection<MailRecipient<T>> targetRecipients) {
        this.data = data;
        this.notificationDescriptor = notificationDescriptor;
        // Copies into the command's own set. Later changes to the caller's collection do not reach
        // the command, and recipients equal by MailRecipient equality collapse to one. A null
        // collection throws NullPointerException.
        this.targetRecipients.addAll(targetRecipients);
    }

    /**
     * Returns the notification data object.
     *
     * @return the notification data
     */
    public T getData() {
        return data;
    }

    public NotificationDescriptor<T> getNotificationDescriptor() {
        return notificationDescriptor;
    }

    /**
     * Returns callbacks which are fired when processing is done
     *
     * @return message processing callbacks
     */
    public List<MessageProcessingListener> getCallbacks() {
        // Returns the live list, so callers can add or remove callbacks directly.
        return callbacks;
    }

    /**
     * Adds callbacks which are fired when processing is done
     *
     * @param callbacks message processing callbacks
     */
    public void setCallbacks(Collection<? extends MessageProcessingListener> callbacks) {
        // Appends rather than replaces. Calling this twice accumulates both collections.
        this.callbacks.addAll(callbacks);
    }

    /**
     * Gets collection of notification-recipients to who notification message could be sent.
     *
     * @return returns collection of model recipients.
     */
    public Set<MailRecipient<T>> getTargetRecipients() {
        // Returns the live set. Changes made through it alter the command's recipients.
        return targetRecipients;
    }
}
