package com.hp.systinet.pushnotification.api.resolver.recipient;

import com.hp.systinet.notification.email.MailAddress;
import com.hp.systinet.notification.email.MailAddressType;
import com.hp.systinet.notification.email.MailRecipientType;
import com.hp.systinet.pushnotification.api.resolver.ResolverInfo;

import org.apache.commons.lang.Validate;

/**
 * Represents a recepient/address of an email message.
 * 
 */
public final class MailRecipient<T> extends MailAddress {

    /**
     * Must never be null; equals and hashCode dereference it without a check.
     */
    private final T data;

    private final String resolverId;

    private ResolverInfo resolverInfo;

    /**
     * Copies name, recipient type and address type out of the given address. The address itself is
     * not kept.
     */
    public MailRecipient(final MailAddress recepientInfo, final String resolverId, final T data) {
        this(recepientInfo, resolverId, data, null);
    }

    public MailRecipient(final MailAddress recepientInfo, final String resolverId, final T data, final ResolverInfo resolverInfo) {
        this(recepientInfo.getRecepientName(), recepientInfo.getRecepientType(), recepientInfo.getMailAddressType(), resolverId, data,
                resolverInfo);
    }

    /**
     * Represents an recepient entity to be notified
     * 
     * @param recipientName
     *            recepient name (of mailbox or email address, intercahngable)
     * @param mailRecipientType
     *            RECIPIENT type (BCC, CC, TO)
     * @param mailAddressType
     *            mail adress type (EMAIL/MAILBOX)
     * @param data
     *            data deifning recepient
     */
    public MailRecipient(final String recipientName, final MailRecipientType mailRecipientType, final MailAddressType mailAddressType,
            final String resolverId, final T data) {
        this(recipientName, mailRecipientType, mailAddressType, resolverId, data, null);
    }

    /**
     * Represents an recepient entity to be notified
     *
     * @param recipientName
     *            recepient name (of mailbox or email address, intercahngable)
     * @param mailRecipientType
     *            RECIPIENT type (BCC, CC, TO)
     * @param mailAddressType
     *            mail adress type (EMAIL/MAILBOX)
     * @param data
     *            data deifning recepient
     * @param resolverInfo
     *            info from resolver
     */
    public MailRecipient(final String recipientName, final MailRecipientType mailRecipientType, final MailAddressType mailAddressType,
                         final String resolverId, final T data, final ResolverInfo resolverInfo) {
        // resolverId and data must be non-null, while resolverInfo may be null.
        super(recipientName, mailRecipientType, mailAddressType);
        Validate.notNull(recipientName);
        Validate.notNull(mailRecipientType);
        Validate.notNull(mailAddressType);
        Validate.notNull(resolverId);
        Validate.notNull(data);
        this.resolverId = resolverId;
        this.data = data;
        this.resolverInfo = resolverInfo;
    }

    public T getData() {
        return data;
    }

    public String getResolverId() {
        return resolverId;
    }

    public ResolverInfo getResolverInfo() {
        return resolverInfo;
    }

    /**
     * Checks if underlying recipient for this resolver is same as another recepient.
     * 
     * @param mailAddress
     *            recepient to compare to
     * @return {@code true} if recepient is the same on as the other one (compares by name an type).
     */
    public boolean isSameRecipient(final MailAddress mailAddress) {
        // Unlike equals, this compares only the name and recipient type. The same address resolved
        // by another resolver, or with other data, still counts as the same recipient.
        Validate.notNull(mailAddress);
        return getRecepientName().equals(mailAddress.getRecepientName()) && getRecepientType().equals(mailAddress.getRecepientType());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof MailRecipient)) {
            return false;
        }
        final MailRecipient<?> that = (MailRecipient<?>) o;
        if (!getRecepientName().equals(that.getRecepientName())) {
            return false;
        }
        // Two null resolver infos are equal, while null against non-null is not.
        if (getResolverInfo() != null ? !getResolverInfo().equals(that.getResolverInfo()) : that.getResolverInfo() != null) {
            return false;
        }
        if (getMailAddressType() != that.getMailAddressType()) {
            return false;
        }
        if (getRecepientType() != that.getRecepientType()) {
            return false;
        }
        if (!data.equals(that.getData())) {
            return false;
        }
        if (!resolverId.equals(that.getResolverId())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 17. A null resolverInfo contributes 0, in line with
        // equals treating two null infos as equal.
        int superResult = super.hashCode();
        superResult = 17 * superResult + data.hashCode();
        superResult = 17 * superResult + resolverId.hashCode();
        superResult = 17 * superResult + (resolverInfo != null ? resolverInfo.hashCode() : 0);
        return superResult;
    }
}
