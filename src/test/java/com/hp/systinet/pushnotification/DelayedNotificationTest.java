/*
 * Tests the delayed-notification path: commands are stored with a delay and a key, the
 * expired-notifications job sends the due ones and reports a code and message, and keys cancel
 * what is still stored. Every test first runs the job once and empties the outbox, because
 * notifications stored by earlier tests stay in the shared host. The descriptor's XML round trip
 * is checked too. Failure reporting is tested through a subclass of the API implementation, put
 * into a fresh job by reflection.
 */
package com.hp.systinet.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.systinet.notification.email.MailAddress;
import com.hp.systinet.notification.email.MailAddressType;
import com.hp.systinet.notification.email.MailRecipientType;
import com.hp.systinet.notification.email.PAMailNotification;
import com.hp.systinet.pushnotification.api.NotificationCommand;
import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.dao.NotificationKey;
import com.hp.systinet.pushnotification.api.dao.NotificationType;
import com.hp.systinet.pushnotification.api.exception.NotificationRuntimeException;
import com.hp.systinet.pushnotification.impl.PushNotificationApiImpl;
import com.hp.systinet.pushnotification.impl.dao.ArtifactBaseSerializer;
import com.hp.systinet.pushnotification.impl.util.ExpiredNotificationsJob;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.systinet.platform.tool.job.Job;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DelayedNotificationTest extends HostTest {
    /**
     * One job bean from the shared host serves every test in this class.
     */
    private final ExpiredNotificationsJob job = TestHost.bean(ExpiredNotificationsJob.class);

    /** Sends what earlier tests left due, so each test starts with no due notification. */
    @Before
    public void sendLeftovers() throws Exception {
        // Null arguments are passed to process; the run sends whatever is already due, so
        // leftovers never show up in a later test's counts.
        job.process(null, null);
        TestHost.takeMails();
    }

    private NotificationCommand<ArtifactBase> command(String name) {
        ArtifactBase service = TestHost.service(name, "carol");
        NotificationDescriptor<ArtifactBase> descriptor = api.createDescriptor("test.serviceChanged", service, false);
        // The serializer is set explicitly because a descriptor without one cannot be stored as a
        // delayed notification, as the last storage test shows.
        descriptor.setSerializer(ArtifactBaseSerializer.getInstance());
        return new NotificationCommand<ArtifactBase>(service, descriptor);
    }

    @Test
    public void descriptorReadBackFromXmlEqualsTheOriginal() {
        NotificationDescriptor<ArtifactBase> descriptor = command("Xml").getNotificationDescriptor();
        descriptor.setSender(new MailAddress("alice", MailRecipientType.USER, MailAddressType.TO));
        descriptor.getAdditionalRecipients().add(new MailAddress("x@example.com", MailRecipientType.MAIL_RECIPIENT, MailAddressType.CC));
        // A comma-separated message property checks that such values also survive the XML round
        // trip.
        descriptor.getMessageProperties().put("contact.recipient.resolver.roles", "tech, business");

        String xml = api.toXml(descriptor);
        NotificationDescriptor<ArtifactBase> read = api.fromXml(new StringReader(xml));

        // Whole-descriptor equality plus the user, serializer class and second recipient resolver
        // show that each part is restored from the XML.
        assertEquals(descriptor, read);
        assertEquals("alice", read.getUser());
        assertTrue(read.getSerializer() instanceof ArtifactBaseSerializer);
        assertEquals(descriptor.getRecipientResolvers().get(1), read.getRecipientResolvers().get(1));
        try {
            // Truncated XML must throw a NotificationRuntimeException with the fixed message
            // prefix instead of returning a partial descriptor.
            api.fromXml(new StringReader("<notification-descriptor><subject>"));
            fail();
        } catch (NotificationRuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to read the notification descriptor from XML"));
        }
    }

    @Test
    public void jobSendsExpiredNotificationsOnceAndLeavesTheOthers() throws Exception {
        // A delay of 0 makes this one due at once, while the 3600000 ms (one hour) delay below
        // keeps the other stored when the job runs.
        api.sendDelayedNotification(command("Due"), 0, new NotificationKey(NotificationType.LIFECYCLE, "due"));
        api.sendDelayedNotification(command("Later"), 3600000, new NotificationKey(NotificationType.PM, "later"));

        Job.Result result = job.process(null, null);
        // Code 111 goes with all due notifications sent, as against 112 in the failure test below.
        assertEquals(111, result.getCode());
        assertEquals("1 delayed notification(s) sent.", result.getMessage());
        List<PAMailNotification> mails = TestHost.takeMails();
        assertEquals(1, mails.size());
        assertEquals("Service Due changed", mails.get(0).getSubject());

        // The second run finds nothing due, so a sent notification is no longer stored. The
        // one-hour notification still is, so the first cancel returns true and the repeat returns
        // false.
        result = job.process(null, null);
        assertEquals("No delayed notifications to send.", result.getMessage());
        assertTrue(api.cancelDelayedNotification(new NotificationKey(NotificationType.PM, "later")));
        assertFalse(api.cancelDelayedNotification(new NotificationKey(NotificationType.PM, "later")));
    }

    @Test
    public void cancelRemovesByTypeAndIdAndCountsWhatWasRemoved() {
        api.sendDelayedNotification(command("A"), 3600000, new NotificationKey(NotificationType.PM, "a"));
        api.sendDelayedNotification(command("B"), 3600000, new NotificationKey(NotificationType.PM, "b"));
        api.sendDelayedNotification(command("C"), 3600000, new NotificationKey(NotificationType.LIFECYCLE, "a"));

        // An empty key list removes nothing and returns 0.
        assertEquals(0, api.cancelDelayedNotifications(Collections.<NotificationKey>emptyList()));
        // Type and id both count: PM:b is stored but LIFECYCLE:b was never stored.
        assertFalse(api.cancelDelayedNotification(new NotificationKey(NotificationType.LIFECYCLE, "b")));
        // Of the three keys only PM:a and PM:b exist, so the count is 2; LIFECYCLE:a shares the id
        // a but survives and is cancelled below.
        assertEquals(2, api.cancelDelayedNotifications(Arrays.asList(new NotificationKey(NotificationType.PM, "a"),
                new NotificationKey(NotificationType.PM, "b"), new NotificationKey(NotificationType.PM, "c"))));
        assertTrue(api.cancelDelayedNotification(new NotificationKey(NotificationType.LIFECYCLE, "a")));
    }

    @Test
    public void descriptorWithoutSerializerIsNotStored() {
        NotificationCommand<ArtifactBase> command = command("NoSerializer");
        // Without a serializer the store fails with a message naming type and id, and the cancel
        // after it shows nothing was kept under that key.
        command.getNotificationDescriptor().setSerializer(null);
        try {
            api.sendDelayedNotification(command, 0, new NotificationKey(NotificationType.PM, "none"));
            fail();
        } catch (NotificationRuntimeException e) {
            assertEquals("Unable to store the delayed notification of type PM with id none.", e.getMessage());
        }
        assertFalse(api.cancelDelayedNotification(new NotificationKey(NotificationType.PM, "none")));
    }

    /** Fails to send the notification of one service. */
    public static class FailingApi extends PushNotificationApiImpl {
        /**
         * Throws only for the service named Broken and delegates otherwise, so one job run can mix
         * a failed send with a successful one.
         */
        @Override
        public <T> void sendNotification(NotificationCommand<T> command, boolean asynchronous) {
            if ("Broken".equals(((ArtifactBase) command.getData()).getName())) {
                throw new IllegalStateException("broken");
            }
            super.sendNotification(command, asynchronous);
        }
    }

    @Test
    public void jobAnswers112WhenASendFails() throws Exception {
        FailingApi failingApi = new FailingApi();
        // Autowiring gives the hand-made instance the dependencies of a managed bean. The new
        // job's private pushNotificationApiImpl field is then replaced by reflection, so the job
        // sends through it.
        TestHost.context().getAutowireCapableBeanFactory().autowireBean(failingApi);
        ExpiredNotificationsJob failingJob = new ExpiredNotificationsJob();
        Field field = ExpiredNotificationsJob.class.getDeclaredField("pushNotificationApiImpl");
        field.setAccessible(true);
        field.set(failingJob, failingApi);

        // Both are due at once: the job sends Fine and fails on Broken.
        api.sendDelayedNotification(command("Broken"), 0, new NotificationKey(NotificationType.PM, "broken"));
        api.sendDelayedNotification(command("Fine"), 0, new NotificationKey(NotificationType.PM, "fine"));
        Job.Result result = failingJob.process(null, null);
        assertEquals(112, result.getCode());
        assertEquals("1 delayed notification(s) sent, 1 failed.", result.getMessage());

        // The failed notification stays stored after the first run, so the second run retries it
        // alone and reports that all of one failed; the final cancel confirms it was still there.
        result = failingJob.process(null, null);
        assertEquals(112, result.getCode());
        assertEquals("All 1 delayed notification(s) failed.", result.getMessage());
        assertTrue(api.cancelDelayedNotification(new NotificationKey(NotificationType.PM, "broken")));
    }
}
