// Stand-in for the host platform's checked notification failure.
package com.hp.systinet.notification;

public class NotificationException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
