// Stand-in for the host platform's user account.
package org.systinet.uddi.account.struct;

public class UserAccount {
    private final String loginName;
    private final String fullName;
    private final String email;

    public UserAccount(String loginName, String fullName, String email) {
        this.loginName = loginName;
        this.fullName = fullName;
        this.email = email;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }
}
