/*
 * Formats a date, a time or both in the localized style for FreeMarker templates. The FormatMode
 * given to the constructor fixes which formatter every call of this instance uses. getWriter takes
 * the "value" argument, converts it with getAsDate, formats it with formatWithL10n and appends the
 * text to the output.
 */
package com.hp.systinet.pushnotification.impl.template.extensions;

import com.hp.systinet.pushnotification.impl.l10n.L10nPushNotification;

import freemarker.ext.beans.BeanModel;
import freemarker.template.SimpleDate;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateTransformModel;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Transform label to date in appropriate locale.
 * Invoked as:
 *  <pre>
 *     &#60;@L10nDate value='name' /&#62;
 *  </pre>
 * wher parameter value is date to format. If it is not given current date is used.
 */
public class L10nDateTime implements TemplateTransformModel {

    /**
     * Chooses which localization factory formatWithL10n calls: date only, time only, or both.
     */
    public static enum FormatMode { DATE, TIME, DATETIME }

    private static final String VALUE_PARAM = "value";

    /**
     * MEDIUM is used for the date part and LONG for the time part, including in DATETIME mode.
     */
    private static final int DEFAULT_DATE_FORMAT = DateFormat.MEDIUM;
    private static final int DEFAULT_TIME_FORMAT = DateFormat.LONG;

    private final FormatMode formatMode;

    public L10nDateTime(FormatMode formatMode) {
        this.formatMode = formatMode;
    }

    public Writer getWriter(Writer out, Map args) throws TemplateModelException, IOException {
        Date date = null;

        // get values from parameters as date
        Object value = args.get(VALUE_PARAM);
        // If no value is passed, the time of the call is formatted.
        if (value == null) {
            date = new Date();
        } else {
            date = getAsDate(value);
            // getAsDate returns null for any unsupported model, such as a string or a number, so
            // those inputs fail here instead of being parsed.
            if (date == null) {
                throw new TemplateModelException(new L10nPushNotification("template_directive.invalid_mandatory_parameters", Date.class).toString());
            }
        }

        // format date and append
        String formatedDate = formatWithL10n(date);
        out.append(formatedDate);

        return null;
    }

    /**
     * Two wrappings are accepted: a BeanModel whose wrapped object is a java.util.Date, or a
     * FreeMarker SimpleDate. Anything else yields null.
     */
    private Date getAsDate(Object value) {
        Date date = null;

        if (value instanceof BeanModel) {
            Object wrappedObject = ((BeanModel)value).getWrappedObject();
            if (wrappedObject instanceof Date) {
                date = (Date)wrappedObject;
            }
        }

        if (value instanceof SimpleDate) {
            date = ((SimpleDate)value).getAsDate();
        }
        return date;
    }

    private String formatWithL10n(Date date) {
        DateFormat dateFormat = null;
        // A new DateFormat is obtained on each call, so no formatter is shared between templates.
        switch (formatMode) {
            case DATE:
                dateFormat = org.hp.systinet.localization.L10n.getDateInstance(DEFAULT_DATE_FORMAT);
                break;
            case TIME:
                dateFormat = org.hp.systinet.localization.L10n.getTimeInstance(DEFAULT_TIME_FORMAT);
                break;
            case DATETIME:
                dateFormat = org.hp.systinet.localization.L10n.getDateTimeInstance(DEFAULT_DATE_FORMAT, DEFAULT_TIME_FORMAT);
                break;
        }
        return dateFormat.format(date);
    }
}
