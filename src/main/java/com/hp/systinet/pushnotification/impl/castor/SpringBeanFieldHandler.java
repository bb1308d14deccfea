package com.hp.systinet.pushnotification.impl.castor;

import com.hp.systinet.pushnotification.impl.l10n.L10nPushNotification;
import com.hp.systinet.spring.BeanFactoryHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.GeneralizedFieldHandler;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * Castor field handler that writes an object as the result of its getId() and reads it back as the
 * Spring bean with that name.
 */
public class SpringBeanFieldHandler extends GeneralizedFieldHandler {
    private static final Log log = LogFactory.getLog(SpringBeanFieldHandler.class);

    /**
     * getId on value
     * @param value instance of some class with id getter
     * @return result of calling getId on value
     */
    @Override
    public Object convertUponGet(Object value) {
        try {
            final Class valueClass = value.getClass();
            // getId is found by reflection on the runtime class, so any class with a public
            // no-argument getId works. A null value throws NullPointerException here, which is not
            // wrapped.
            final Method method = valueClass.getMethod("getId", (Class[])null);
            return method.invoke(value, (Object[])null);
        } catch (NoSuchMethodException e) {
            // Every reflection failure is rethrown unchecked, so marshalling stops rather than
            // writing no id.
            throw new IllegalStateException(e);
        } catch (SecurityException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * use spring factory to get bean from its name
     * @param value name of bean in spring factory
     * @return specified bean or null if no such bean exists
     */
    @Override
    public Object convertUponSet(Object value) {
        Object bean;

        try {
            // value must be a String bean name; any other type throws ClassCastException.
            bean = BeanFactoryHelper.getApplicationContext().getBean((String) value);
        } catch (NoSuchBeanDefinitionException e) {
            log.warn(new L10nPushNotification("SpringBeanFieldHandler.beanNotFound").arg(value).getString());

            // A missing bean is only logged. The field is then set to null and reading goes on.
            bean = null;
        }
        
        return bean;
    }

    public Class getFieldType() {
        return Object.class;
    }


}
