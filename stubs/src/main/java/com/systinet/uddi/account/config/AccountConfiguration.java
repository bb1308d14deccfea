// Stand-in for the host platform's account settings.
package com.systinet.uddi.account.config;

public final class AccountConfiguration {
    private static volatile boolean caseInsensitiveLoginName;

    private AccountConfiguration() {
    }

    public static boolean isCaseInsensitiveLoginName() {
        return caseInsensitiveLoginName;
    }

    public static void setCaseInsensitiveLoginName(boolean value) {
        caseInsensitiveLoginName = value;
    }
}
