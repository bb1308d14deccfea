// Stand-in for the host platform's localization base: a message key with arguments, read from the
// subclass's resource bundle for the context locale and formatted with MessageFormat.
package org.hp.systinet.localization;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class L10n implements Serializable {
    private static final long serialVersionUID = 1L;

    private static volatile Locale contextLocale = Locale.ENGLISH;

    private final String key;

    private final List<Object> arguments = new ArrayList<Object>();

    protected L10n(String key) {
        this.key = key;
    }

    protected L10n(String key, Object[] arguments) {
        this.key = key;
        if (arguments != null) {
            this.arguments.addAll(Arrays.asList(arguments));
        }
    }

    protected abstract ResourceBundle getBundle(Locale locale);

    /** Loads the bundle now, so a missing bundle fails where the message is made. */
    protected void preloadBundle() {
        getBundle(getContextLocale());
    }

    public L10n arg(Object argument) {
        arguments.add(argument);
        return this;
    }

    public String getString() {
        Locale locale = getContextLocale();
        MessageFormat format = new MessageFormat(getBundle(locale).getString(key), locale);
        return format.format(arguments.toArray());
    }

    @Override
    public String toString() {
        return getString();
    }

    public static Locale getContextLocale() {
        return contextLocale;
    }

    /** The host sets the locale of the request it serves. */
    public static void setContextLocale(Locale locale) {
        contextLocale = locale;
    }

    public static DateFormat getDateInstance(int style) {
        return DateFormat.getDateInstance(style, getContextLocale());
    }

    public static DateFormat getTimeInstance(int style) {
        return DateFormat.getTimeInstance(style, getContextLocale());
    }

    public static DateFormat getDateTimeInstance(int dateStyle, int timeStyle) {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle, getContextLocale());
    }
}
