/*
 * Decides whether a NotificationAcceptor takes a given context object. A licence feature check
 * comes first, then null data is accepted outright. Otherwise the acceptor is asked only when
 * reflection finds a public one-argument accept method whose parameter type fits the data's
 * runtime class. Any Throwable during that reflection is logged and counts as a refusal.
 */
package com.hp.systinet.pushnotification.impl.util;

import com.hp.systinet.license.features.LmFeatures;
import com.hp.systinet.license.limits.ApplicationLimitsHolder;
import com.hp.systinet.pushnotification.api.NotificationAcceptor;
import com.hp.systinet.pushnotification.api.ProductFeatureEnforcer;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class NotificationAcceptorHelperImpl implements NotificationAcceptorHelper {

    private static final Log log = LogFactory.getLog(NotificationAcceptorHelper.class);

    /**
     * This is an optional bean; when it is absent, feature checks always pass.
     */
    @Autowired(required = false)
    private ApplicationLimitsHolder applicationLimitsHolder;

    @Override
    public <T> boolean accept(NotificationAcceptor<T> acceptor, Object data) {
        boolean result = false;

        if (checkEnabledFeature(acceptor)) {
            // A null context is accepted without calling the acceptor at all.
            if (data == null) {
                result = true;
            } else if (isValidAcceptType(acceptor, data)) {
                // The cast is unchecked, so the type test just above is what keeps unrelated data
                // away from the acceptor.
                result = acceptor.accept((T) data);
            }
        }

        return result;
    }

    private boolean isValidAcceptType(NotificationAcceptor<?> acceptor, Object data) {
        boolean result = false;

        try {
            final Method[] methods = acceptor.getClass().getMethods();
            for (Method method : methods) {
                // Bridge methods of a generic acceptor are synthetic and take Object, so they
                // would match any data; skipping them leaves only the declared parameter type. For
                // example, an acceptor of String given an Integer yields false.
                if (!method.isSynthetic()) {
                    if ("accept".equals(method.getName())) {
                        Class<?>[] params = method.getParameterTypes();
                        if (params.length == 1 && params[0].isAssignableFrom(data.getClass())) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Defensive catch around the reflective inspection of the acceptor.
            log.error("Unknown exception during evalution of acceptor", t);
        }

        return result;
    }

    private boolean checkEnabledFeature(NotificationAcceptor<?> acceptor) {
        boolean result = true;

        if (acceptor instanceof ProductFeatureEnforcer) {
            final LmFeatures.LmFeature lmFeature = ((ProductFeatureEnforcer) acceptor).getRequiredFeature();

            // An acceptor with no required feature, or a helper without a limits holder, stays
            // enabled.
            if (lmFeature != null && applicationLimitsHolder != null) {
                result = applicationLimitsHolder.isFeatureEnabled(lmFeature);
            }
        }

        return result;
    }
}
