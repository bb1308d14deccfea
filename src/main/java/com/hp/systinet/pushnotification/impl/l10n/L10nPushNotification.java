/*
 * A localized push-notification message. Its text is looked up by key, for the requested locale,
 * in the pushNotificationMessages bundle of this class's own package.
 */
package com.hp.systinet.pushnotification.impl.l10n;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

public class L10nPushNotification extends L10n {

    private static final long serialVersionUID = 7460938656105392952L;

    /**
     * Resolves to the package name plus .pushNotificationMessages, so the bundle's property files
     * must sit in this package.
     */
    private static final String BUNDLE_NAME =
            L10nPushNotification.class.getPackage().getName() + ".pushNotificationMessages";

    public L10nPushNotification(String key) {
        super(key);
    }

    public L10nPushNotification(String key, Object... arguments) {
        super(key, arguments);
    }

    protected ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }
}
