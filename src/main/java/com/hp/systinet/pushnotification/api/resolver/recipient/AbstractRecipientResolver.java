package com.hp.systinet.pushnotification.api.resolver.recipient;

import com.hp.systinet.notification.email.MailAddress;
import com.hp.systinet.notification.email.MailAddressType;
import com.hp.systinet.notification.email.MailRecipientType;
import com.hp.systinet.pushnotification.api.resolver.AbstractSpringAwareResolver;
import com.hp.systinet.pushnotification.api.resolver.ResolverInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Abstract implementation of the {@link RecipientResolver} interface.
 * <p/>
 * This implementation provides simple methods for creating recipient entities and for delegating to other recipient resolvers in order to construct
 * composite recipient resolvers.
 * </p>
 */
public abstract class AbstractRecipientResolver<T> extends AbstractSpringAwareResolver implements RecipientResolver<T> {

    /**
     * Allows to create new {@link MailRecipient} entity that will use this resolver ID.
     * 
     * @see MailRecipient#getResolverId()
     * @param recepient recepient address to use
     * @param data data to associate with resolved entity
     * @return new resolved entity
     */
    public final <T> MailRecipient<T> createResolvedRecipient(final MailAddress recepient, final T data) {
        // The recipient is stamped with this resolver's getId(). The MailRecipient constructor
        // rejects null data, so data must be non-null.
        return createResolvedRecipient(recepient, data, null);
    }

    /**
     * Allows to create new {@link MailRecipient} entity that will use this resolver ID.
     *
     * @param recepient recepient address to use
     * @param data data to associate with resolved entity
     * @param resolverInfo resolver info
     * @return new resolved entity
     */
    public final <T> MailRecipient<T> createResolvedRecipient(final MailAddress recepient, final T data, ResolverInfo resolverInfo) {

        return new MailRecipient<T>(recepient, this.getId(), data, resolverInfo);
    }

    /**
     * Allows to create new {@link MailRecipient} entity that will use this resolver ID.
     *
     * @param recepientName name of mail address (it can be either email address or user-friendly name, depending on constraint {@code addressType}
     * @param recepientType RECIPIENT type specification
     * @param addressType mail address type (mailbox name or email address)
     * @param data data to associate with resolved entity
     * @return new resolved entity
     */
    public final <T> MailRecipient<T> createResolvedRecipient(final String recepientName, final MailRecipientType recepientType,
                                                                 final MailAddressType addressType, final T data) {

        // The same null checks apply as in the constructor: name, both types and data must be
        // non-null.
        return createResolvedRecipient(recepientName, recepientType, addressType, data, null);
    }

    /**
     * Allows to create new {@link MailRecipient} entity that will use this resolver ID.
     *
     * @param recepientName name of mail address (it can be either email address or user-friendly name, depending on constraint {@code addressType}
     * @param recepientType RECIPIENT type specification
     * @param addressType mail address type (mailbox name or email address)
     * @param data data to associate with resolved entity
     * @param resolverInfo info of resolver
     * @return new resolved entity
     */
    public final <T> MailRecipient<T> createResolvedRecipient(final String recepientName, final MailRecipientType recepientType,
                                                                 final MailAddressType addressType, final T data, ResolverInfo resolverInfo) {

        return new MailRecipient<T>(recepientName, recepientType, addressType, this.getId(), data, resolverInfo);
    }

    /**
     * This method allows to delegate recepient resolution to another {@link RecipientResolver}.
     * 
     * @param target recipient resolver to delegate to
     * @param data data to resolve recepients basing on
     * @return set of resolved entities
     */
    public final <T> Set<MailRecipient<T>> delegateToRecipientResolver(final RecipientResolver<T> target, final T data) {
        return delegateToRecipientResolver(target, data, true);
    }

    /**
     * If the target does not accept the data, an empty set is returned and resolveRecipients is
     * never called. With updateResolverId false, the target's own set is returned unchanged.
     */
    public final <T> Set<MailRecipient<T>> delegateToRecipientResolver(final RecipientResolver<T> target, final T data,
                                                                          final boolean updateResolverId) {

        Set<MailRecipient<T>> result = new HashSet<MailRecipient<T>>();
        if (target.accept(data)) {
            result = target.resolveRecipients(data);
            if (updateResolverId) {
                // Recipients are rebuilt carrying this resolver's ID, so the composite resolver is
                // reported as their source. Their name, types, data and resolver info are kept.
                result = setResolverIdToCurrent(result);
            }
        }
        return result;
    }

    private <T> Set<MailRecipient<T>> setResolverIdToCurrent(final Iterable<MailRecipient<T>> forward) {
        // Because equals compares resolverId, entries that differed only by resolver ID become
        // equal here and collapse into one.
        Set<MailRecipient<T>> result = new HashSet<MailRecipient<T>>();
        for (MailRecipient<T> item : forward) {
            result.add(new MailRecipient<T>(item.getRecepientName(), item.getRecepientType(), item.getMailAddressType(), getId(), item.getData(),
                    item.getResolverInfo()));
        }
        return result;
    }
}
