package com.hp.systinet.pushnotification.api.dao;

/**
 * Object serializer.
 *
 */
public interface Serializer<T> {

    /**
     * @return Spring bean name of implementation of this serializer.
     */
    public String getBeanName();

    /**
     * Serializes object into String.
     *
     * @param object object
     * @return serialized object
     */
    public String serialize(T object);

    /**
     * Deserializes object from String
     *
     * @param content content
     * @return object
     */
    public T deserialize(String content);
}
