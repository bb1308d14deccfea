/*
 * Finds notifications by id in a map filled once from the Notification beans that Spring injects.
 * afterPropertiesSet copies the list into the map under each getNotificationId. A lookup made
 * before that, or for an unknown id, returns null.
 */
package com.hp.systinet.pushnotification.impl.notification;

import com.hp.systinet.pushnotification.api.notification.Notification;
import com.hp.systinet.pushnotification.api.notification.NotificationResolver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class DefaultNotificationResolver implements NotificationResolver, InitializingBean {
    /**
     * required = false leaves the list null when no Notification beans exist, and
     * afterPropertiesSet checks for that.
     */
    @Autowired(required = false)
    protected List<Notification> notifications;

    private final Map<String, Notification> internalNotificationMap = new ConcurrentHashMap<String, Notification>();

    public Notification getNotification(String notificationId) {
        return internalNotificationMap.get(notificationId);
    }

    public void afterPropertiesSet() throws Exception {
        if (notifications != null) {
            for (Notification notification : notifications) {
                // A later notification with the same id replaces the earlier one. A null id makes
                // ConcurrentHashMap throw NullPointerException.
                internalNotificationMap.put(notification.getNotificationId(), notification);
            }
        }
    }
}
