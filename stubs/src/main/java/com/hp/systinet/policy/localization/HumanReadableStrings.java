// Stand-in for the host platform's readable texts of validation result codes, from its bundle.
package com.hp.systinet.policy.localization;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;
import org.systinet.policy.client.model.ResultCode;

public final class HumanReadableStrings {
    private HumanReadableStrings() {
    }

    public static L10n getHumanReadableValidationResultCode(ResultCode code) {
        return new L10n("result_code." + code.name()) {
            private static final long serialVersionUID = 1L;

            @Override
            protected ResourceBundle getBundle(Locale locale) {
                return ResourceBundle.getBundle("com.hp.systinet.policy.localization.humanReadableStrings", locale);
            }
        };
    }
}
