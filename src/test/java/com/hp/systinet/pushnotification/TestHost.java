/*
 * Gives every test lazy access to one shared Spring context built from the host, module and test
 * XML files, with helpers for bean lookups, the mail outbox, stored service artifacts, mail
 * addresses and login. The context is built on the first call to context() and reused for the rest
 * of the JVM. Beans, the repository and the outbox therefore keep their state from one test to the
 * next. Sent mails gather in the NotificationApi bean's outbox until takeMails empties it.
 */
package com.hp.systinet.pushnotification;

import com.hp.systinet.notification.NotificationApi;
import com.hp.systinet.notification.email.MailAddress;
import com.hp.systinet.notification.email.MailAddressType;
import com.hp.systinet.notification.email.MailRecipientType;
import com.hp.systinet.notification.email.PAMailNotification;
import com.hp.systinet.pushnotification.api.PushNotificationApi;
import com.hp.systinet.repository.InMemoryRepository;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyCardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.security.SecurityManagerImpl;
import com.hp.systinet.security.auth.SecurityContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The host's part for the tests: one platform stand-in with the module, started once. */
public final class TestHost {
    /**
     * Artifact type of every service built by service(); stakeholderEmail receives the stakeholder
     * addresses passed there.
     */
    public static final ArtifactDescriptor SERVICE = new ArtifactDescriptor("businessServiceArtifact",
            new PropertyDescriptor("stakeholderEmail", PropertyCardinality.MULTIPLE, false),
            new PropertyDescriptor("providedBy", PropertyCardinality.MULTIPLE, true));

    private static ClassPathXmlApplicationContext context;

    private TestHost() {
    }

    /**
     * Synchronized so that two threads calling first cannot build two contexts; later calls return
     * the same one.
     */
    public static synchronized ClassPathXmlApplicationContext context() {
        if (context == null) {
            context = new ClassPathXmlApplicationContext("host-context.xml",
                    "sc-push-notification/push-notification-context.xml", "test-context.xml");
        }
        return context;
    }

    /**
     * Spring's getBean by type throws if there is no bean of the type, or more than one.
     */
    public static <T> T bean(Class<T> type) {
        return context().getBean(type);
    }

    public static PushNotificationApi api() {
        return bean(PushNotificationApi.class);
    }

    public static InMemoryRepository repository() {
        return bean(InMemoryRepository.class);
    }

    /** The mails sent since the last call, oldest first. */
    public static List<PAMailNotification> takeMails() {
        // The outbox is a synchronized list, so locking on it makes the copy and the clear one
        // step: a mail added by a sending thread lands either in this result or in the next one,
        // and is never lost between them.
        List<PAMailNotification> outbox = bean(NotificationApi.class).getOutbox();
        synchronized (outbox) {
            List<PAMailNotification> result = new ArrayList<PAMailNotification>(outbox);
            outbox.clear();
            return result;
        }
    }

    /** Waits up to five seconds for mails sent on another thread. */
    public static List<PAMailNotification> awaitMails() throws InterruptedException {
        List<PAMailNotification> mails = takeMails();
        // Polls at most 100 times with 50 ms pauses, which makes the five seconds; it returns at
        // the first non-empty take, so mails arriving later wait for the next call, and an empty
        // list comes back if none arrive in time.
        for (int i = 0; i < 100 && mails.isEmpty(); i++) {
            Thread.sleep(50);
            mails = takeMails();
        }
        return mails;
    }

    /** Stores a service owned by the given login, with the given stakeholder addresses if there are any. */
    public static ArtifactBase service(String name, String owner, String... stakeholders) {
        context();
        ArtifactBase service = new ArtifactBase(SERVICE);
        service.setName(name);
        service.set_owner(owner);
        // The owner is also recorded as revision creator.
        service.set_revisionCreator(owner);
        // With no stakeholders the property is left unset rather than set to an empty list.
        if (stakeholders.length > 0) {
            service.setProperty("stakeholderEmail", new ArrayList<String>(Arrays.asList(stakeholders)));
        }
        repository().saveArtifact(service);
        return service;
    }

    /**
     * user and email build TO addresses that differ only in type, and MailAddress equality
     * compares the type too, so user("carol") never equals email("carol").
     */
    public static MailAddress user(String login) {
        return new MailAddress(login, MailRecipientType.USER, MailAddressType.TO);
    }

    public static MailAddress email(String address) {
        return new MailAddress(address, MailRecipientType.MAIL_RECIPIENT, MailAddressType.TO);
    }

    /**
     * Pushes a security context for the user; logout calls popSecurityContext, so the two are used
     * in pairs.
     */
    public static void login(String user) {
        SecurityManagerImpl.instance().pushSecurityContext(new SecurityContext(user));
    }

    public static void logout() {
        SecurityManagerImpl.instance().popSecurityContext();
    }
}
