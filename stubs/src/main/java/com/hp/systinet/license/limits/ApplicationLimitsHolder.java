// Stand-in for the host platform's licence check. There is no licence here: every feature is refused.
package com.hp.systinet.license.limits;

import com.hp.systinet.license.features.LmFeatures;

public class ApplicationLimitsHolder {
    public boolean isFeatureEnabled(LmFeatures.LmFeature feature) {
        return false;
    }
}
