package com.hp.systinet.pushnotification.impl.template.extensions;

import com.hp.systinet.pushnotification.impl.l10n.L10nPushNotification;
import com.hp.systinet.pushnotification.impl.l10n.L10nVariableBundle;

import freemarker.template.SimpleScalar;
import freemarker.template.SimpleSequence;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateTransformModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * This class allow send notifications with L10n localized bundles variables. Invoke:
 * &#60;@L10n key="key_in_bundle" bundleName="bundle_name" [arguments=["parameter_value_0", value_1, ...]] /&#62;
 *
 * Parameter key is a message key in bundlename bundle which will be realized. A message can require key in another
 * message which will be resolved (and optionally localized) after that.
 * Parameter arguments is optional and contains arguments required by the message pattern.
 */
public class L10n implements TemplateTransformModel {

    private static final Object[] EMPTY_ARRAY = new Object[0];

    public L10n() {
    }

    /**
     * key and bundleName are mandatory strings, and arguments, when given, must be a sequence. The
     * resolved message is written directly and null is returned, since the directive has no body.
     */
    public Writer getWriter(Writer out, Map args) throws TemplateModelException, IOException {
        Object key = args.get("key");
        Object bundleName = args.get("bundleName");
        // Presence is checked before type, so a missing parameter and a wrongly typed one report
        // different messages.
        if (key == null || bundleName == null) {
            throw new TemplateModelException(new L10nPushNotification("l10n_template_directive.missing_mandatory_parameters").toString());
        }

        Object arguments = args.get("arguments");
        if (!(key instanceof SimpleScalar) || !(bundleName instanceof SimpleScalar)) {
            throw new TemplateModelException(new L10nPushNotification("l10n_template_directive.invalid_mandatory_parameters").toString());
        }

        String keyValue = ((SimpleScalar)key).getAsString();
        String bundleNameValue = ((SimpleScalar)bundleName).getAsString();

        // Without arguments an empty array is passed, never null.
        Object[] argumentsValue = EMPTY_ARRAY;
        if (arguments != null) {
            if (!(arguments instanceof SimpleSequence)) {
                throw new TemplateModelException(new L10nPushNotification("l10n_template_directive.invalid_optional_parameters").toString());
            }
            // Sequence order is kept, so the first item becomes argument 0 of the message pattern.
            argumentsValue = ((SimpleSequence)arguments).toList().toArray();
        }
        out.append(new L10nVariableBundle(bundleNameValue, keyValue, argumentsValue).getString());
        return null;
    }
}
