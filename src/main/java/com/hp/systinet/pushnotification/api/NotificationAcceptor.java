package com.hp.systinet.pushnotification.api;

/**
 * Filter applied per data object; returning false rejects the notification for it.
 */
public interface NotificationAcceptor<T> {
    /**
     * This method is used for example, if email notification isn't sent to user
     * which creates event that caused sending notification
     * @param dataObject
     * @return returns true if notification is acceptable for the given dataObject (which described sending conditions)
     */
    boolean accept(T dataObject);
}
