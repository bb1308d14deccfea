/*
 * Looks up a Notification definition by its id.
 */
package com.hp.systinet.pushnotification.api.notification;

public interface NotificationResolver {

    Notification getNotification(String id);
}
