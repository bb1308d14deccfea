package com.hp.systinet.pushnotification.impl.resolver.recipient;

import com.hp.systinet.notification.email.MailRecipientType;
import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.NotificationCommand;
import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.systinet.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.systinet.pushnotification.api.resolver.recipient.StatefulRecipientResolver;
import com.hp.systinet.pushnotification.api.resolver.related.RelatedDataResolver;
import com.hp.systinet.pushnotification.impl.MessageContextFactory;
import com.hp.systinet.pushnotification.impl.util.NotificationAcceptorHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Default implementation of RecipientResolverService interface.
 *
 */
public class RecipientResolverServiceImpl implements RecipientResolverService {

    /**
     * Recipient names are compared by exact, case-sensitive equality. Matches are dropped before
     * any mail is composed.
     */
    private static final String[] VIRTUAL_USERS = new String[]{ "systinet:admin", "systinet:anonymous"};
    private static final String[] VIRTUAL_GROUPS = new String[]{"system#everyone", "system#registered"};

    /**
     * Logger.
     */
    protected final Log log = LogFactory.getLog(getClass());

    @Autowired
    private NotificationAcceptorHelper acceptorHelper;

    @Autowired
    private MessageContextFactory messageContextFactory;

    /**
     * Resolves recipients and returns list of all recipients.
     *
     * @param command notification command object
     * @param <T>     notification type
     * @return set of resolved recipients
     */
    public <T> Set<MailRecipient<T>> resolveRecipients(NotificationCommand<T> command) {
        // Null data yields an empty immutable set, and the filtering below then removes nothing.
        Set<MailRecipient<T>> result = Collections.emptySet();
        if (command.getData() != null) {
            // Explicit target recipients bypass all resolvers and the related-data lookup.
            if (command.getTargetRecipients().isEmpty()) {
                MessageContext context = messageContextFactory.createMessageContext(command.getNotificationDescriptor(), command.getData(), false);
                Collection<T> allDataObjects = new LinkedHashSet<T>(); // do preserve convention that data object ends up as the first evaluated object
                allDataObjects.add((T) context.getDataObject());
                // The set drops related objects equal to the data object, so each object is
                // evaluated once.
                allDataObjects.addAll(resolveRelatedDataObjects(command.getNotificationDescriptor(), context));
                result = resolveRecipients(command.getNotificationDescriptor().getRecipientResolvers(), allDataObjects, command.getNotificationDescriptor());
            } else {
                // This is the command's own set, so the filtering below removes virtual entries
                // from it in place.
                result = command.getTargetRecipients();
            }
        }
        filterVirtualUsersAndGroups(result);
        return result;
    }

    /**
     * Resolves recipients for given data object, resolvers and descriptor.
     *
     *
     * @param recipientResolvers target recipient resolvers
     * @param dataObjects    data objects for which recipients should be resolved
     * @param descriptor notification descriptor
     * @return set of resolved mail recipients.
     */
    private <T> Set<MailRecipient<T>> resolveRecipients(Collection<RecipientResolver<T>> recipientResolvers, Collection<T> dataObjects, NotificationDescriptor descriptor) {
        Set<MailRecipient<T>> result = new HashSet<MailRecipient<T>>();
        // Every resolver is tried against every data object, and each pair passes the acceptor
        // helper first. Stateful resolvers also receive the descriptor.
        for (RecipientResolver<T> recipientResolver : recipientResolvers) {
            for (T data : dataObjects) {
                if (acceptorHelper.accept(recipientResolver, data)) {
                    if (recipientResolver instanceof StatefulRecipientResolver) {
                        result.addAll(((StatefulRecipientResolver) recipientResolver).resolveRecipients(data, descriptor));
                    } else {
                        result.addAll(recipientResolver.resolveRecipients(data));
                    }
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Resolved recipients [" + ToStringBuilder.reflectionToString(result) + "]");
        }
        return result;
    }

    private <T> Collection<T> resolveRelatedDataObjects(NotificationDescriptor<T> notificationDescriptor, MessageContext context) {
        Collection<T> result = new ArrayList<T>();
        for (RelatedDataResolver<T> relatedDataResolver : notificationDescriptor.getRelatedDataResolvers()) {
            // Related-data resolvers are tested against the primary data object only, never
            // against objects other resolvers returned.
            if (acceptorHelper.accept(relatedDataResolver, context.getDataObject())) {
                result.addAll(relatedDataResolver.resolveRelatedData(context));
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Related data [" + ToStringBuilder.reflectionToString(result) + "]");
        }
        return result;
    }

    /**
     * Filters out virtual users and groups.
     *
     *
     * @param mailRecipients input collection
     */
    private <T> void filterVirtualUsersAndGroups(Collection<MailRecipient<T>> mailRecipients) {
        // Only USER and GROUP_MEMBERS recipients are checked; every other type always stays. The
        // collection must support iterator removal.
        for (Iterator<MailRecipient<T>> iterator = mailRecipients.iterator(); iterator.hasNext();) {
            MailRecipient<T> mailRecipient = iterator.next();
            if (MailRecipientType.USER == mailRecipient.getRecepientType()) {
                if (isVirtualUser(mailRecipient.getRecepientName())) {
                    iterator.remove();
                }
            } else if (MailRecipientType.GROUP_MEMBERS == mailRecipient.getRecepientType()) {
                if (isVirtualGroup(mailRecipient.getRecepientName())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Checks whether user is virtual or system. System users are never resolved as mail recipients.
     *
     * @param userLogin user login
     * @return true if user is virtual.
     */
    private boolean isVirtualUser(String userLogin) {
        // The login must not be null, since equals is called on it.
        for (String virtualUser : VIRTUAL_USERS) {
            if (userLogin.equals(virtualUser)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether supplied group is virtual.
     *
     * @param groupName group login.
     * @return true if virtual.
     */
    private boolean isVirtualGroup(String groupName) {
        // The group name must not be null, since equals is called on it.
        for (String virtualGroup : VIRTUAL_GROUPS) {
            if (groupName.equals(virtualGroup)) {
                return true;
            }
        }
        return false;
    }
}
