/*
 * A localized message whose resource bundle name is chosen for each instance rather than fixed.
 * getBundle loads that named bundle for the requested locale.
 */
package com.hp.systinet.pushnotification.impl.l10n;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

public class L10nVariableBundle extends L10n {
    private static final long serialVersionUID = 2470899101567288604L;

    private final String bundleName;

    public L10nVariableBundle(final String bundleName, final String key) {
        super(key);
        this.bundleName = bundleName;

        // preloadBundle runs only after bundleName is assigned, so anything it reaches through
        // getBundle sees the bundle name and not null.
        preloadBundle();
    }

    public L10nVariableBundle(final String bundleName, final String key, final Object[] arguments) {
        super(key, arguments);
        this.bundleName = bundleName;

        preloadBundle();
    }

    protected ResourceBundle getBundle(Locale locale) {

        return ResourceBundle.getBundle(bundleName, locale);
    }
}
