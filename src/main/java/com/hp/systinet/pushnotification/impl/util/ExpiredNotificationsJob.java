/*
 * Finds the delayed notifications whose time has passed, sends each one, cancels its delayed entry
 * and reports a localized summary as the job result. Each notification is handled on its own. A
 * RuntimeException from one is logged with the notification id and counted, and the loop moves on
 * to the rest. The delayed entry is cancelled only after its send returns without throwing, so a
 * failed notification is not cancelled here.
 */
package com.hp.systinet.pushnotification.impl.util;

import com.hp.systinet.pushnotification.api.NotificationCommand;
import com.hp.systinet.pushnotification.api.dao.NotificationKey;
import com.hp.systinet.pushnotification.impl.PushNotificationApiImpl;
import com.hp.systinet.pushnotification.impl.l10n.L10nPushNotification;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.systinet.platform.tool.ToolException;
import com.systinet.platform.tool.job.AbstractJob;
import com.systinet.platform.tool.job.Job;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ExpiredNotificationsJob extends AbstractJob {
    /**
     * Logs each failed notification together with its exception.
     */
    private final static Log log = LogFactory.getLog(ExpiredNotificationsJob.class);

    @Autowired
    private PushNotificationApiImpl pushNotificationApiImpl;

    /**
     * Sends all expired delayed notifications and cancels them afterwards.
     */
    public Job.Result process(List<Job.JobParameter> params, Iterable<Uuid> selectedArtifactsUuids)
            throws ToolException {
        // The expired set is fetched once, before the loop starts, and the loop works only on this
        // map.
        final Map<NotificationKey, NotificationCommand> notifications = pushNotificationApiImpl.getExpiredNotifications();

        long count = 0;
        long errorCount = 0;

        for (NotificationKey notificationKey : notifications.keySet()) {
            try {
                // The command is looked up by key inside the try, so any RuntimeException while
                // reading it also counts as an error for that key.
                final NotificationCommand<ArtifactBase> command = notifications.get(notificationKey);
                pushNotificationApiImpl.sendNotification(command, false);
                // Cancelling follows sending, so a send that throws skips the cancel and only
                // increments errorCount.
                pushNotificationApiImpl.cancelDelayedNotification(notificationKey);

                ++count;
            } catch (RuntimeException e) {
                log.error(new L10nPushNotification("expiredNotificationsJob.failedToSendNotification").arg(notificationKey.getId()), e);

                ++errorCount;
            }
        }

        // Code 111 is returned when no send failed and 112 when at least one did. For example, 5
        // sent with 1 failed gives 112 and both counts. 0 sent with 0 failed falls through to the
        // last branch and gives 111 with the not-found message.
        if (count > 0 && errorCount == 0) {
            return new Job.Result(111, new L10nPushNotification("expiredNotificationsJob.allNotificationsSent").arg(count).toString());
        } else if (count > 0 && errorCount > 0) {
            return new Job.Result(112, new L10nPushNotification("expiredNotificationsJob.notificationsSentWithErrors").arg(count).arg(errorCount).toString());
        } else if (count == 0 && errorCount > 0) {
            return new Job.Result(112, new L10nPushNotification("expiredNotificationsJob.onlyErrors").arg(errorCount).toString());
        } else {
            return new Job.Result(111, new L10nPushNotification("expiredNotificationsJob.notificationsNotFound").toString());
        }
    }
}
