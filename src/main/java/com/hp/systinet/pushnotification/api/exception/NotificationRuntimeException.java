/*
 * Unchecked, localized exception for notification failures; it wraps another localized runtime
 * exception, or carries an L10n reason with an optional cause.
 */
package com.hp.systinet.pushnotification.api.exception;

import org.hp.systinet.localization.L10n;
import org.hp.systinet.localization.LocalizedRuntimeException;

public class NotificationRuntimeException extends LocalizedRuntimeException {
    private static final long serialVersionUID = 885348178606046887L;

    public NotificationRuntimeException(LocalizedRuntimeException localizedRuntimeException) {
        super(localizedRuntimeException);
    }

    public NotificationRuntimeException(L10n reason) {
        super(reason);
    }

    public NotificationRuntimeException(L10n reason, Throwable e) {
        super(reason, e);
    }
}
