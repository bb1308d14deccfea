// Stand-in for the host platform's recipient kinds: a user login, members of a group or role, or a plain address.
package com.hp.systinet.notification.email;

public enum MailRecipientType {
    USER, GROUP_MEMBERS, ROLE_MEMBERS, MAIL_RECIPIENT
}
