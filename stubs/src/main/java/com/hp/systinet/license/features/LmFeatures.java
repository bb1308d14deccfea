// Stand-in for the host platform's licence features.
package com.hp.systinet.license.features;

public final class LmFeatures {
    public enum LmFeature { LIFECYCLE }

    private LmFeatures() {
    }
}
