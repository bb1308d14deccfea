/*
 * Runs the push notification API in the inherited api field end to end. Each test stores a service
 * artifact through TestHost and builds a command for the "test.serviceChanged" descriptor. It then
 * sends, prepares or previews that command and checks the mails drained from the host outbox with
 * TestHost.takeMails or awaitMails. Most sends pass false as the second argument and read the
 * outbox straight after the call, while the asynchronous test polls for its mail. Listeners in a
 * command's callbacks see each recipient as it is processed, and the synchronous-send system
 * property is global to the JVM, so it is cleared after every test.
 */
package com.hp.systinet.pushnotification;

import static com.hp.systinet.pushnotification.TestHost.email;
import static com.hp.systinet.pushnotification.TestHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.notification.email.MailAddress;
import com.hp.systinet.notification.email.MailRecipientType;
import com.hp.systinet.notification.email.PAMailNotification;
import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.NotificationCommand;
import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.PreparedNotification;
import com.hp.systinet.pushnotification.api.listener.MessageProcessingListener;
import com.hp.systinet.pushnotification.api.mailsection.HtmlMailMessage;
import com.hp.systinet.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.systinet.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.systinet.repository.sdm.ArtifactBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class SendNotificationTest extends HostTest {
    /**
     * System property that the asynchronous test sets to "true"; with it set, that test expects
     * even a send with true as second argument to run its listener on the calling thread.
     */
    private static final String SYNC_FLAG = "pushNotificationApi.forceSynchronousSend";

    @After
    public void reset() {
        // Without this, the property set in one test would keep forcing synchronous sends in every
        // test that runs later in the same JVM.
        System.clearProperty(SYNC_FLAG);
    }

    /**
     * The greeting flag reaches createDescriptor negated, so command(service, true) passes false
     * there; tests that pass true expect each body to contain "Dear <recipient>,", while tests
     * that pass false expect the section text without such a line.
     */
    private NotificationCommand<ArtifactBase> command(ArtifactBase service, boolean greeting) {
        NotificationDescriptor<ArtifactBase> descriptor = api.createDescriptor("test.serviceChanged", service, !greeting);
        descriptor.getAdditionalRecipients().add(email("bob@example.com"));
        return new NotificationCommand<ArtifactBase>(service, descriptor);
    }

    @Test
    public void sendsOneMailToAllRecipientsWhenTheyGetTheSameText() {
        ArtifactBase service = TestHost.service("Billing", "carol", "s1@example.com");
        service.set_domainId("sales");
        NotificationCommand<ArtifactBase> command = command(service, false);
        command.getNotificationDescriptor().getRecipientResolvers().add(
                (com.hp.systinet.pushnotification.api.resolver.recipient.RecipientResolver<ArtifactBase>) TestHost.context()
                        .getBean("sc-push-notification.recipientResolver.stakeholders"));
        final List<String> calls = new ArrayList<String>();
        // Records one entry per start and per end of a recipient, in the order the API calls the
        // listener.
        command.getCallbacks().add(new MessageProcessingListener() {
            public void startRecipient(MessageContext context) {
                calls.add("start " + context.getCurrentRecipient().getRecepientName());
            }

            public void endRecipient(MessageContext context) {
                calls.add("end " + context.getCurrentRecipient().getRecepientName());
            }
        });

        api.sendNotification(command, false);

        // Since all three recipients get the same rendered text, the test expects a single mail
        // listing all of them rather than one mail each.
        List<PAMailNotification> mails = TestHost.takeMails();
        assertEquals(1, mails.size());
        PAMailNotification mail = mails.get(0);
        assertEquals(new HashSet<MailAddress>(Arrays.asList(user("carol"), email("s1@example.com"), email("bob@example.com"))),
                new HashSet<MailAddress>(mail.getRecipients()));
        assertEquals("Service Billing changed", mail.getSubject());
        // The domain comes from set_domainId on the service above.
        assertEquals("sales", mail.getDomainId());
        String body = mail.getBody();
        assertTrue(body, body.startsWith("<html>\n<head><title>Service Billing changed</title></head>\n<body>\n<div class=\"section\">\n<p><b>Billing</b> changed by alice.</p>\n</div>\n</body>"));
        // Six entries are a start and an end for each of the three recipients, even though only
        // one mail is sent; containsAll checks some of them without fixing their order.
        assertEquals(6, calls.size());
        assertTrue(calls.containsAll(Arrays.asList("start carol", "end carol", "start bob@example.com")));
    }

    @Test
    public void sendsOneMailPerDistinctTextToExplicitRecipientsLessVirtualOnes() {
        ArtifactBase service = TestHost.service("Orders", "carol");
        NotificationCommand<ArtifactBase> command = command(service, true);
        // Four explicit targets: the users dave and systinet:admin and the group system#everyone;
        // of these, the test expects only dave to receive a mail.
        Set<MailRecipient<ArtifactBase>> targets = command.getTargetRecipients();
        targets.add(new MailRecipient<ArtifactBase>(user("dave"), "test", service));
        targets.add(new MailRecipient<ArtifactBase>(user("systinet:admin"), "test", service));
        targets.add(new MailRecipient<ArtifactBase>("system#everyone", MailRecipientType.GROUP_MEMBERS,
                com.hp.systinet.notification.email.MailAddressType.TO, "test", service));

        api.sendNotification(command, false);

        List<PAMailNotification> mails = TestHost.takeMails();
        // the owner resolver is bypassed; dave and bob each get their own greeting
        assertEquals(2, mails.size());
        Set<String> bodies = new HashSet<String>();
        for (PAMailNotification mail : mails) {
            assertEquals(1, mail.getRecipients().size());
            String name = mail.getRecipients().get(0).getRecepientName();
            assertTrue(name, name.equals("dave") || name.equals("bob@example.com"));
            assertTrue(mail.getBody(), mail.getBody().contains("Dear " + name + ","));
            bodies.add(mail.getBody());
        }
        // Two distinct bodies show the texts differ, each greeting naming its own recipient, which
        // is why these mails are not merged into one as in the first test.
        assertEquals(2, bodies.size());
    }

    @Test
    public void asynchronousSendRunsOnTheExecutorUnlessForcedSynchronous() throws InterruptedException {
        ArtifactBase service = TestHost.service("Async", "carol");
        final Thread caller = Thread.currentThread();
        // Synchronized because the listener may add from an executor thread while the test thread
        // reads the list.
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
        MessageProcessingListener recordThread = new MessageProcessingListener() {
            public void startRecipient(MessageContext context) {
                threads.add(Thread.currentThread());
            }

            public void endRecipient(MessageContext context) {
            }
        };
        NotificationCommand<ArtifactBase> command = command(service, false);
        command.getCallbacks().add(recordThread);
        // The one-argument send is expected to hand the work to another thread, so the mail is
        // polled for with awaitMails instead of taken at once.
        api.sendNotification(command);
        assertEquals(1, TestHost.awaitMails().size());
        // The first recorded thread must differ from the test thread, showing the listener ran
        // elsewhere.
        assertNotEquals(caller, threads.get(0));

        System.setProperty(SYNC_FLAG, "true");
        // Cleared so that index 0 below holds only the thread of the second send.
        threads.clear();
        command = command(service, false);
        command.getCallbacks().add(recordThread);
        // Here true is passed, where the other tests pass false and read the outbox at once; with
        // the flag set the test still expects the mail to be there immediately and the listener to
        // have run on the caller thread.
        api.sendNotification(command, true);
        assertEquals(1, TestHost.takeMails().size());
        assertEquals(caller, threads.get(0));
    }

    @Test
    public void preparedNotificationCanLoseRecipientsBeforeItIsSent() {
        ArtifactBase service = TestHost.service("Prepared", "carol");
        // Preparing resolves recipients and renders messages without sending; the test then edits
        // the result before handing it to sendNotification.
        PreparedNotification prepared = api.prepareNotification(command(service, true));

        // The unique recipients are the owner carol and the additional bob; the service has no
        // stakeholders.
        assertEquals(new HashSet<MailAddress>(Arrays.asList(user("carol"), email("bob@example.com"))),
                new HashSet<MailAddress>(prepared.getUniqueRecipients()));
        List<HtmlMailMessage> messages = prepared.findMessages(user("carol"));
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).getBody().contains("Dear carol,"));
        // Removing carol is expected to return false while bob is still left, and the later send
        // reaches only bob; removing bob, the last one, after sending returns true.
        assertFalse(prepared.removeRecipients(Collections.singleton(user("carol"))));

        api.sendNotification(prepared, false);
        List<PAMailNotification> mails = TestHost.takeMails();
        assertEquals(1, mails.size());
        assertEquals(Collections.singletonList(email("bob@example.com")), mails.get(0).getRecipients());
        assertTrue(prepared.removeRecipients(Collections.singleton(email("bob@example.com"))));
    }

    @Test
    public void previewRendersThePreviewFrameWithoutSending() {
        ArtifactBase service = TestHost.service("Preview", "carol");
        // The preview is a fragment, with the subject in an h3 inside a div of class preview and
        // the section below it, not the full html page sent in the first test.
        HtmlMailMessage preview = api.preview(command(service, false));

        assertEquals("Service Preview changed", preview.getSubject());
        assertEquals("<div class=\"preview\">\n<h3>Service Preview changed</h3>\n<div class=\"section\">\n<p><b>Preview</b> changed by alice.</p>\n</div>\n</div>\n",
                preview.getBody());
        // An empty outbox shows that preview sends nothing.
        assertTrue(TestHost.takeMails().isEmpty());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void resolveRecipientsAddsThoseOfRelatedData() {
        ArtifactBase service = TestHost.service("Main", "carol");
        ArtifactBase provider = TestHost.service("Provider", "erin");
        // Built directly rather than through command, so bob is not added and only the resolvers
        // decide the recipients.
        NotificationDescriptor<ArtifactBase> descriptor = api.createDescriptor("test.serviceChanged", service, false);
        // a service with only an owner: no stakeholders, no contacts
        descriptor.getRecipientResolvers().add((RecipientResolver<ArtifactBase>) TestHost.context()
                .getBean("sc-push-notification.recipientResolver.contacts"));
        Set<String> names = new HashSet<String>();
        // resolveRecipients only lists recipients; the send below is expected to mail exactly the
        // same set.
        for (MailRecipient<ArtifactBase> recipient : api.resolveRecipients(descriptor, service)) {
            names.add(recipient.getRecepientName());
        }
        assertEquals(Collections.singleton("carol"), names);
        api.sendNotification(new NotificationCommand<ArtifactBase>(service, descriptor), false);
        List<PAMailNotification> mails = TestHost.takeMails();
        assertEquals(1, mails.size());
        assertEquals(Collections.singletonList(user("carol")), mails.get(0).getRecipients());

        // The key matches the runtime property that TestExtensions.ProviderResolver reads, so the
        // provider artifact becomes related data and its owner erin is resolved too.
        descriptor.getMessageProperties().put("test.related", provider.get_uuid().toString());
        names.clear();
        for (MailRecipient<ArtifactBase> recipient : api.resolveRecipients(descriptor, service)) {
            // getData tells which artifact each recipient came from: carol from Main, erin from
            // Provider.
            names.add(recipient.getRecepientName() + "/" + recipient.getData().getName());
        }
        assertEquals(new HashSet<String>(Arrays.asList("carol/Main", "erin/Provider")), names);
    }
}
