// Stand-in for the host platform's mail header kinds.
package com.hp.systinet.notification.email;

public enum MailAddressType {
    TO, CC, BCC
}
