package com.hp.systinet.pushnotification.api;

import com.hp.systinet.annotation.NotNull;
import com.hp.systinet.notification.email.MailAddress;
import com.hp.systinet.pushnotification.api.mailsection.HtmlMailMessage;

import java.util.Collection;
import java.util.List;

/**
 * Holds list of messages that can be fired via {@link PushNotificationApi#sendNotification(PreparedNotification, boolean)} method call.
 */
public interface PreparedNotification {
    /**
     * Gets unique recipients by address. (If email address exists multiple times in recipients, it is used only once.)
     *
     * @return recipients
     */
    @NotNull
    Collection<MailAddress> getUniqueRecipients();

    /**
     * Finds messages for recipient.
     * @param recipient mail address
     * @return messages
     */
    @NotNull
    List<HtmlMailMessage> findMessages(@NotNull MailAddress recipient);

    /**
     * Removes specified recipients/messages (if allowed by implementation logic which may check
     * privacy/security constraints).
     *
     * @param recipients recipients
     * @return <code>true</code> if allowed
     */
    boolean removeRecipients(@NotNull Collection<MailAddress> recipients);
}
