// Stand-in for the host platform's account failure.
package com.hp.systinet.um.account;

public class LocalizedAccountException extends Exception {
    private static final long serialVersionUID = 1L;

    public LocalizedAccountException(String message) {
        super(message);
    }
}
