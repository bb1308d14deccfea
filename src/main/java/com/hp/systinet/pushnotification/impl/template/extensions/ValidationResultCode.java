/*
 * Turns an integer validation result code into localized, human-readable text in a template. The
 * statusIndex number is used as a position in ResultCode.values(), and that constant is passed to
 * HumanReadableStrings for the text that gets written.
 */
package com.hp.systinet.pushnotification.impl.template.extensions;

import com.hp.systinet.policy.localization.HumanReadableStrings;
import com.hp.systinet.pushnotification.impl.l10n.L10nPushNotification;

import freemarker.template.SimpleNumber;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateTransformModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.systinet.policy.client.model.ResultCode;

/**
 * Results of validation are distinct integer constants. Human-readable localized text is needed for templates.
 * The directive takes the integer as a statusIndex parameter and searches HumanReadableStrings for human-readable text.
 *  &#60;@validation_status statusIndex="value" /&#62;
 */
public class ValidationResultCode implements TemplateTransformModel {

    public Writer getWriter(Writer out, Map args) throws TemplateModelException, IOException {
         Object statusIndexObject = args.get("statusIndex");
         if (statusIndexObject == null) {
              throw new TemplateModelException(new L10nPushNotification("validation_status_template_directive.missing_mandatory_parameters").toString());
         }
         // A statusIndex that is not a number writes nothing and raises no error.
         if (statusIndexObject instanceof SimpleNumber) {
             // Fractions are truncated by intValue, so 2.7 selects index 2.
             int statusIndex = ((SimpleNumber)statusIndexObject).getAsNumber().intValue();
             // Valid indexes are 0 to values().length - 1. With five constants, an index of 5 or
             // -1 throws, and the message reports the index and the count.
             if (statusIndex < 0 || statusIndex >= ResultCode.values().length) {
                 throw new TemplateModelException(new L10nPushNotification("validation_status_template_directive.index_out_of_bounds")
                         .arg(statusIndex)
                         .arg(ResultCode.values().length)
                         .toString());
             }
             // The mapping depends on declaration order, because values() returns the constants in
             // that order.
             ResultCode resultCode = ResultCode.values()[statusIndex];
             out.append(HumanReadableStrings.getHumanReadableValidationResultCode(resultCode).toString());
         }
         return null;
    }

}
