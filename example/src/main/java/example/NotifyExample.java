/*
 * Builds a Spring context from three XML files and registers a user account. It makes that login
 * the current security principal and saves a service artifact with two stakeholder addresses. It
 * then has the push-notification API build and send the example notification for the service, and
 * prints the body of a preview of the same command. The account and security context are set up
 * first, so the login used as owner and revision creator exists and is the current user when the
 * descriptor is built.
 */
package example;

import com.hp.systinet.pushnotification.api.NotificationCommand;
import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.PushNotificationApi;
import com.hp.systinet.repository.InMemoryRepository;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyCardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.security.SecurityManagerImpl;
import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.security.usergroup.AccountApi;

import java.util.Arrays;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.systinet.uddi.account.struct.UserAccount;

/**
 * Starts the platform stand-in with the module, creates a service, sends its owner and stakeholders
 * the notification "example.serviceChanged" and prints the preview of the same mail.
 */
public final class NotifyExample {
    private NotifyExample() {
    }

    public static void main(String[] args) {
        // The three configuration files load into one context, so the beans below can be looked up
        // by type alone.
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("host-context.xml",
                "sc-push-notification/push-notification-context.xml", "example-context.xml");
        try {
            context.getBean(AccountApi.class).addUserAccount(new UserAccount("alice", "Alice Smith", "alice@example.com"));
            // Makes alice the current security context for the calls that follow in this thread.
            SecurityManagerImpl.instance().pushSecurityContext(new SecurityContext("alice"));

            // The artifact type declares stakeholderEmail as a multi-valued property, which is
            // what lets the two-address list below be set on it.
            ArtifactBase service = new ArtifactBase(new ArtifactDescriptor("businessServiceArtifact",
                    new PropertyDescriptor("stakeholderEmail", PropertyCardinality.MULTIPLE, false)));
            service.setName("Payment Gateway");
            service.set_owner("alice");
            service.set_revisionCreator("alice");
            service.setProperty("stakeholderEmail", Arrays.asList("ops@example.com", "finance@example.com"));
            // Stores the finished service in the in-memory repository bean of the same context.
            context.getBean(InMemoryRepository.class).saveArtifact(service);

            PushNotificationApi api = context.getBean(PushNotificationApi.class);
            // With false the descriptor gets every applicable mail section and resolver, not only
            // the default ones that true would select.
            NotificationDescriptor<ArtifactBase> descriptor = api.createDescriptor("example.serviceChanged", service, false);
            NotificationCommand<ArtifactBase> command = new NotificationCommand<ArtifactBase>(service, descriptor);
            // False is the asynchronous flag, so the mails go out in this call, before the preview
            // is printed.
            api.sendNotification(command, false);

            System.out.println("---- preview ----");
            System.out.println(api.preview(command).getBody());
        } finally {
            // Closing the context in finally releases its beans even when a step above throws.
            context.close();
        }
    }
}
