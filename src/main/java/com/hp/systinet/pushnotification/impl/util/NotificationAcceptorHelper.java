package com.hp.systinet.pushnotification.impl.util;

import com.hp.systinet.pushnotification.api.NotificationAcceptor;

/**
 * Lets callers pass an untyped context to a typed NotificationAcceptor. The implementation decides
 * whether the context type fits.
 */
public interface NotificationAcceptorHelper {

    /**
     * Returns accept decision for given context by given acceptor.
     * @param acceptor to fetch accept decision
     * @param context context for which is fetched accept decision. Can be <code>null</code>.
     * @param <T> context type
     * @return <code>true</code> if given acceptor accept given context.
     */
    <T> boolean accept(NotificationAcceptor<T> acceptor, Object context);
}
