// Stand-in for the host platform's mail address: a name, what the name is, and the header it goes in.
package com.hp.systinet.notification.email;

import java.io.Serializable;

public class MailAddress implements Serializable {
    private static final long serialVersionUID = 1L;

    private String recepientName;

    private MailRecipientType recepientType;

    private MailAddressType mailAddressType;

    /** For readers that fill the fields one by one. */
    public MailAddress() {
    }

    public MailAddress(String recepientName, MailRecipientType recepientType, MailAddressType mailAddressType) {
        this.recepientName = recepientName;
        this.recepientType = recepientType;
        this.mailAddressType = mailAddressType;
    }

    public String getRecepientName() {
        return recepientName;
    }

    public void setRecepientName(String recepientName) {
        this.recepientName = recepientName;
    }

    public MailRecipientType getRecepientType() {
        return recepientType;
    }

    public void setRecepientType(MailRecipientType recepientType) {
        this.recepientType = recepientType;
    }

    public MailAddressType getMailAddressType() {
        return mailAddressType;
    }

    public void setMailAddressType(MailAddressType mailAddressType) {
        this.mailAddressType = mailAddressType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailAddress)) {
            return false;
        }
        MailAddress that = (MailAddress) o;
        return eq(recepientName, that.recepientName) && recepientType == that.recepientType
                && mailAddressType == that.mailAddressType;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int result = recepientName == null ? 0 : recepientName.hashCode();
        result = 31 * result + (recepientType == null ? 0 : recepientType.hashCode());
        return 31 * result + (mailAddressType == null ? 0 : mailAddressType.hashCode());
    }

    @Override
    public String toString() {
        return recepientName + " (" + recepientType + ", " + mailAddressType + ")";
    }
}
