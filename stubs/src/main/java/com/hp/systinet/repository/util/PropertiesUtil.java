// Stand-in for the host platform's property helpers.
package com.hp.systinet.repository.util;

import com.hp.systinet.repository.sdm.properties.Uuid;

public final class PropertiesUtil {
    private PropertiesUtil() {
    }

    public static Uuid toUuid(String value) {
        return new Uuid(value);
    }
}
