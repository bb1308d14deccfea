/*
 * Lets Castor mapping persist a NotificationDescriptor's serializer as its Spring bean name, and
 * rebuild it by looking that name up in the bean factory. On write, getValue turns the serializer
 * into its bean name; on read, setValue resolves the stored name back to a bean and sets it on the
 * descriptor.
 */
package com.hp.systinet.pushnotification.api.dao;

import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.spring.BeanFactoryHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * Castor FieldHandler that serializes Serializer instance SpringBean name and
 * creates instances of exact Serializer
 *
 */
public class SerializerFieldHandler implements FieldHandler {
    protected static final Log logger = LogFactory.getLog(SerializerFieldHandler.class);

    /**
     * A descriptor without a serializer yields null, so no name is written for it.
     */
    public Object getValue(Object object) throws IllegalStateException {
        NotificationDescriptor descriptor = (NotificationDescriptor) object;
        if (descriptor.getSerializer() != null) {
            return descriptor.getSerializer().getBeanName();
        } else {
            return null;
        }
    }

    public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
        NotificationDescriptor descriptor = (NotificationDescriptor) object;
        String serializerBeanName = (String) value;
        // A null descriptor or null name leaves the descriptor as it was; otherwise the bean
        // fetched by that name must be a Serializer for the cast to succeed.
        if (descriptor != null && serializerBeanName != null) {
            descriptor.setSerializer((Serializer<Object>) BeanFactoryHelper.getBean(serializerBeanName));
        }
    }

    public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
        // nothing
    }

    public void checkValidity(Object object) throws ValidityException, IllegalStateException {
        // nothing
    }

    /**
     * Gives Castor no instance, since the mapped value is a plain bean name rather than a nested
     * object.
     */
    public Object newInstance(Object object) throws IllegalStateException {
        return null;
    }
}
