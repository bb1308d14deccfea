// Stand-in for the host platform's notification: something the mail delivery sends.
package com.hp.systinet.notification;

public interface Notification {
}
