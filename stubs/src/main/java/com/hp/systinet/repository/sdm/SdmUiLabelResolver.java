// Stand-in for the host platform's artifact type labels, read from its sdmUiLabels bundle.
package com.hp.systinet.repository.sdm;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

public class SdmUiLabelResolver {
    public L10n getArtifactLabel(String artifactType) {
        return new Label(artifactType);
    }

    private static final class Label extends L10n {
        private static final long serialVersionUID = 1L;

        Label(String artifactType) {
            super(artifactType);
        }

        @Override
        protected ResourceBundle getBundle(Locale locale) {
            return ResourceBundle.getBundle("com.hp.systinet.repository.sdm.sdmUiLabels", locale);
        }
    }
}
