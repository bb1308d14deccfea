// Stand-in for the host platform's account service: accounts kept in memory by login name.
package com.hp.systinet.security.usergroup;

import com.hp.systinet.um.account.LocalizedAccountException;
import com.systinet.uddi.account.config.AccountConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.systinet.uddi.account.struct.UserAccount;

public class AccountApi {
    private final Map<String, UserAccount> accounts = new ConcurrentHashMap<String, UserAccount>();

    public void addUserAccount(UserAccount account) {
        accounts.put(key(account.getLoginName()), account);
    }

    public UserAccount getUserAccount(String loginName) throws LocalizedAccountException {
        UserAccount account = accounts.get(key(loginName));
        if (account == null) {
            throw new LocalizedAccountException("No account " + loginName);
        }
        return account;
    }

    private static String key(String loginName) {
        return AccountConfiguration.isCaseInsensitiveLoginName() ? loginName.toLowerCase() : loginName;
    }
}
