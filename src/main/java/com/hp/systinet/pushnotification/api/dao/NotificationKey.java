/*
 * Value key for a delayed notification. Two keys are equal when they hold the same type reference
 * and ids that are equal or both null. The hash code combines the same two fields, so keys behave
 * correctly in hash sets and maps.
 */
package com.hp.systinet.pushnotification.api.dao;

/**
 * Identifies a delayed notification by its type and id.
 */
public final class NotificationKey {

    private final NotificationType type;

    private final String id;

    public NotificationKey(NotificationType type, String id) {
        this.type = type;
        this.id = id;
    }

    public NotificationType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NotificationKey)) {
            return false;
        }
        NotificationKey that = (NotificationKey) o;
        return type == that.type && (id != null ? id.equals(that.id) : that.id == null);
    }

    @Override
    public int hashCode() {
        return 31 * (type != null ? type.hashCode() : 0) + (id != null ? id.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Renders as type, colon, id, for example PM:later.
        return type + ":" + id;
    }
}
