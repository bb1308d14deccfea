/*
 * Unchecked, localized exception for failures while processing templates, built from an L10n
 * message and optionally the cause that triggered it.
 */
package com.hp.systinet.pushnotification.api.exception;

import org.hp.systinet.localization.L10n;
import org.hp.systinet.localization.LocalizedRuntimeException;

public class TemplateProcessingException extends LocalizedRuntimeException {
    private static final long serialVersionUID = -2592950476198077732L;

    public TemplateProcessingException(L10n message) {
        super(message);
    }

    public TemplateProcessingException(L10n message, Throwable cause) {
        super(message, cause);
    }
}
