/*
 * Mutable record of one stored delayed notification, filled through its setters.
 * getNotificationKey builds a new key from type and id on each call, so two records with the same
 * type and id give equal keys.
 */
package com.hp.systinet.pushnotification.api.dao;

import java.sql.Blob;

/**
 * A delayed notification as stored in the database: its key, when it expires (epoch
 * milliseconds), the descriptor as XML and the serialized data.
 */
public class StoredNotification {

    /**
     * Database identity, separate from the type and id that form the key; being a boxed Long it
     * can be null before the record is stored.
     */
    private Long dbId;

    private NotificationType type;

    private String id;

    /**
     * Primitive, so it reads as zero until set.
     */
    private long expiration;

    private Blob descriptor;

    private String data;

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public NotificationType getType() {
        return type;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public Blob getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(Blob descriptor) {
        this.descriptor = descriptor;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The key is a snapshot: changing type or id later does not affect keys already returned.
     */
    public NotificationKey getNotificationKey() {
        return new NotificationKey(type, id);
    }
}
