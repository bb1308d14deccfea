/*
 * Tests the repository-backed recipient and property resolvers against one service built once for
 * the whole class. The service has three providers related by role key, an owner, a group as
 * revision creator, and an ACL granting different actions to users, a group, a role and two system
 * groups. The tests resolve maintainers, contacts and participants from it and check names,
 * recipient types and roles. Other tests cover property caching in the message context, template
 * properties hiding resolver values, and lazy loading of relations. Case-insensitive login
 * matching is turned off after each test because one test switches it on globally.
 */
package com.hp.systinet.pushnotification;

import static com.hp.systinet.pushnotification.TestHost.email;
import static com.hp.systinet.pushnotification.TestHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.hp.systinet.notification.email.MailAddress;
import com.hp.systinet.notification.email.MailAddressType;
import com.hp.systinet.notification.email.MailRecipientType;
import com.hp.systinet.notification.email.PAMailNotification;
import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.NotificationCommand;
import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.resolver.ResolverInfo;
import com.hp.systinet.pushnotification.api.resolver.property.PropertyResolver;
import com.hp.systinet.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.systinet.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.systinet.pushnotification.impl.resolver.OrganizationUnitInfoImpl;
import com.hp.systinet.pushnotification.impl.resolver.UserInfoImpl;
import com.hp.systinet.pushnotification.impl.resolver.property.MessageContextPropertyResolver;
import com.hp.systinet.pushnotification.impl.resolver.recipient.ContactsRecipientResolver;
import com.hp.systinet.pushnotification.impl.util.LazyArtifactResolverImpl;
import com.hp.systinet.repository.InMemoryRepository;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.generated.artifacts.OrganizationUnitArtifact;
import com.hp.systinet.repository.sdm.generated.artifacts.PersonArtifact;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.PrincipalCategory;
import com.hp.systinet.security.acl.PrincipalWithActions;
import com.systinet.platform.taxonomy.TaxonomyApi;
import com.systinet.uddi.account.config.AccountConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.systinet.uddi.client.category.v3.struct.Category;
import org.systinet.uddi.client.v3.struct.KeyedReference;

public class RepositoryResolversTest extends HostTest {
    /**
     * Created once before any test runs and shared by all of them.
     */
    private static ArtifactBase service;

    /** A service by Tom (a user, technical contact), Betty (no login, business contact) and Ops (a unit). */
    @BeforeClass
    public static void createService() {
        InMemoryRepository repository = TestHost.repository();
        // Job-role taxonomy mapping role keys to display names: tech becomes Technical Contact and
        // business becomes Business Contact. A key missing from it, such as support, is reported
        // as Uncategorized.
        Category roles = new Category(null);
        roles.getCategoryArrayList().add(new Category(new KeyedReference("tech", "Technical Contact")));
        roles.getCategoryArrayList().add(new Category(new KeyedReference("business", "Business Contact")));
        TaxonomyApi.putTaxonomy("uddi:systinet.com:soa:model:taxonomies:jobRoles", roles);

        ArtifactBase tom = person("Tom Tech", "tom");
        // Betty has no login but two mail addresses, so she is reached as two plain mail
        // recipients rather than as a user.
        ArtifactBase betty = person("Betty Business", null, "b1@example.com", "b2@example.com");
        // These two persons let the logins alice and oscar be rendered by person name in the
        // participants mail.
        person("Alice Owner", "alice");
        person("Oscar Owner", "oscar");
        OrganizationUnitArtifact ops = new OrganizationUnitArtifact();
        ops.setName("Ops");
        ops.setProperty("emailGroup", Arrays.asList("ops@example.com"));
        repository.saveArtifact(ops);

        service = TestHost.service("Billing", "alice");
        // Each relation carries a role key: tom as tech, Betty as business and Ops as support.
        service.setProperty("providedBy", Arrays.asList(new Relation(tom.get_uuid(), "tech"),
                new Relation(betty.get_uuid(), "business"), new Relation(ops.get_uuid(), "support")));
        // The owner is changed to oscar after the service is created, and the revision creator is
        // a group reference, which the mail renders as editors.
        service.set_owner("oscar");
        service.set_revisionCreator("group:editors");
        repository.saveArtifact(service);
        // Only principals who may write count as maintainers: tom with WRITE, editors with
        // WRITE_ACL and admins with WRITE_OWNERSHIP. reader has only READ, and the two system
        // groups are dropped even though they hold WRITE.
        repository.setAcl(service.get_uuid(), Arrays.asList(
                new PrincipalWithActions("tom", PrincipalCategory.USER, Action.READ, Action.WRITE),
                new PrincipalWithActions("reader", PrincipalCategory.USER, Action.READ),
                new PrincipalWithActions("editors", PrincipalCategory.GROUP, Action.WRITE_ACL),
                new PrincipalWithActions("admins", PrincipalCategory.ROLE, Action.WRITE_OWNERSHIP),
                new PrincipalWithActions("system#everyone", PrincipalCategory.GROUP, Action.WRITE),
                new PrincipalWithActions("system#registered", PrincipalCategory.GROUP, Action.WRITE)));
    }

    /**
     * Saves a person whose login and mail addresses are set only when given, so a null login or no
     * addresses leave those properties unset.
     */
    private static ArtifactBase person(String name, String login, String... emails) {
        PersonArtifact person = new PersonArtifact();
        person.setName(name);
        if (login != null) {
            person.setProperty("loginName", login);
        }
        if (emails.length > 0) {
            person.setProperty("emailGroup", Arrays.asList(emails));
        }
        TestHost.repository().saveArtifact(person);
        return person;
    }

    @After
    public void reset() {
        // Case-insensitive login matching is a global setting, so it is reset after every test to
        // keep one test's change from leaking into the others.
        AccountConfiguration.setCaseInsensitiveLoginName(false);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> resolve(String resolver, NotificationDescriptor<ArtifactBase> descriptor) {
        RecipientResolver<ArtifactBase> bean = (RecipientResolver<ArtifactBase>) TestHost.context().getBean(resolver);
        Set<MailRecipient<ArtifactBase>> recipients = descriptor == null ? bean.resolveRecipients(service)
                : ((ContactsRecipientResolver) bean).resolveRecipients(service, descriptor);
        Set<String> result = new TreeSet<String>();
        for (MailRecipient<ArtifactBase> recipient : recipients) {
            ResolverInfo info = recipient.getResolverInfo();
            String role = info instanceof UserInfoImpl ? ((UserInfoImpl) info).getRole()
                    : info instanceof OrganizationUnitInfoImpl ? ((OrganizationUnitInfoImpl) info).getRole() : "-";
            result.add(recipient.getRecepientName() + " " + recipient.getRecepientType() + " " + role);
        }
        return result;
    }

    @Test
    public void maintainersAreWhoMayWriteLessSystemGroups() {
        assertEquals(new TreeSet<String>(Arrays.asList("admins ROLE_MEMBERS -", "editors GROUP_MEMBERS -", "tom USER -")),
                resolve("sc-push-notification.recipientResolver.maintainers", null));
    }

    @Test
    public void contactsAreProvidersWithTheirJobRoles() {
        // Without a role filter every provider is a contact, and Betty gives one entry for each of
        // her two addresses.
        assertEquals(new TreeSet<String>(Arrays.asList("b1@example.com MAIL_RECIPIENT Business Contact",
                "b2@example.com MAIL_RECIPIENT Business Contact", "ops@example.com MAIL_RECIPIENT Uncategorized",
                "tom USER Technical Contact")), resolve("sc-push-notification.recipientResolver.contacts", null));

        NotificationDescriptor<ArtifactBase> descriptor = new NotificationDescriptor<ArtifactBase>();
        // Roles are given as a comma list padded with spaces; support and business keep Betty and
        // Ops and drop tom, whose role is tech.
        descriptor.getMessageProperties().put(ContactsRecipientResolver.CONTACT_RECIPIENT_RESOLVER_ROLES, " support, business ");
        assertEquals(new TreeSet<String>(Arrays.asList("b1@example.com MAIL_RECIPIENT Business Contact",
                "b2@example.com MAIL_RECIPIENT Business Contact", "ops@example.com MAIL_RECIPIENT Uncategorized")),
                resolve("sc-push-notification.recipientResolver.contacts", descriptor));
    }

    @Test
    public void participantsGetOneMailEachNamingThemAndTheArtifactsPeople() {
        // The service is read without relations, so the providers that reach the mails below have
        // to be loaded by the resolvers themselves.
        ArtifactBase partial = TestHost.repository().getArtifact(service.get_uuid(), ArtifactPartSelector.NO_RELATIONS);
        NotificationDescriptor<ArtifactBase> descriptor = api.createDescriptor("test.participantsChanged", partial, false);
        // The sender address and the note property both end up in tom's rendered body.
        descriptor.setSender(new MailAddress("noreply@example.com", MailRecipientType.MAIL_RECIPIENT, MailAddressType.TO));
        descriptor.getMessageProperties().put("note", "see you");
        api.sendNotification(new NotificationCommand<ArtifactBase>(partial, descriptor), false);

        // Recipients are gathered over all mails because each mail lists only its own.
        List<PAMailNotification> mails = TestHost.takeMails();
        Set<MailAddress> recipients = new HashSet<MailAddress>();
        for (PAMailNotification mail : mails) {
            recipients.addAll(mail.getRecipients());
        }
        assertEquals(new HashSet<MailAddress>(Arrays.asList(user("tom"), email("b1@example.com"), email("b2@example.com"),
                email("ops@example.com"), new MailAddress("editors", MailRecipientType.GROUP_MEMBERS, MailAddressType.TO),
                new MailAddress("admins", MailRecipientType.ROLE_MEMBERS, MailAddressType.TO))), recipients);
        // Six mails for the six recipients above: each participant gets a separate mail.
        assertEquals(6, mails.size());
        String tomsMail = null;
        for (PAMailNotification mail : mails) {
            if (mail.getRecipients().contains(user("tom"))) {
                tomsMail = mail.getBody();
            }
        }
        // Only the part from the first div to the closing body tag is compared. It names tom and
        // his person, the owner and creator by person name, the group creator as editors and the
        // sender alice with her person name.
        assertEquals("<div class=\"section\">\nTo tom: Business Service Billing by Tom Tech.\n"
                + "Owner oscar is Oscar Owner, creator Alice Owner, revision by editors.\n"
                + "Sent by alice (Alice Owner) from noreply@example.com, preview false, Billing, see you, true, Contact.\n</div>\n",
                tomsMail.substring(tomsMail.indexOf("<div"), tomsMail.indexOf("</body>")));
    }

    @Test
    public void cachedPropertyIsKeptInTheContextAndLoginsMayIgnoreCase() throws Exception {
        // Built by hand and autowired so its key set and caching can be set before
        // afterPropertiesSet runs.
        MessageContextPropertyResolver resolver = new MessageContextPropertyResolver();
        TestHost.context().getAutowireCapableBeanFactory().autowireBean(resolver);
        resolver.setKeySet(Collections.singleton("userPerson"));
        resolver.setCacheResults(true);
        resolver.afterPropertiesSet();
        MessageContext context = new MessageContext(service, Locale.ENGLISH, false, new ArrayList<com.hp.systinet.pushnotification.api.resolver.property.PropertyResolver<?>>());
        context.setUser("ALICE");
        // With case-sensitive logins ALICE matches no person, so the result is null; the later hit
        // on the same context shows that this miss was not cached.
        assertEquals(null, resolver.get("userPerson", context));

        AccountConfiguration.setCaseInsensitiveLoginName(true);
        // After switching to case-insensitive matching the same context finds Alice Owner. The
        // value is stored as a runtime property named by the resolver class name plus .userPerson.
        ArtifactBase alice = (ArtifactBase) resolver.get("userPerson", context);
        assertEquals("Alice Owner", alice.getName());
        assertSame(alice, context.getRuntimeProperty(MessageContextPropertyResolver.class.getName() + ".userPerson"));
        context.setUser("tom");
        // With the user changed to tom the cached Alice is still returned, instead of a person
        // looked up for the new user.
        assertSame(alice, resolver.get("userPerson", context));
    }

    @Test
    public void templatePropertyHidesTheResolverValueOfItsKeyInEveryView() {
        List<PropertyResolver<?>> resolvers = new ArrayList<PropertyResolver<?>>();
        resolvers.add(TestHost.context().getBean("sc-push-notification.propertyResolver.messageContext", PropertyResolver.class));
        MessageContext context = new MessageContext(service, Locale.ENGLISH, false, resolvers);
        context.setUser("alice");
        // The template property userLogin, set to bob, overrides the message-context resolver's
        // value for alice both in get and when iterating entries, where the key appears exactly
        // once.
        context.putTemplateProperty("userLogin", "bob");
        Map<String, Object> properties = context.getTemplateProperties();
        assertEquals("bob", properties.get("userLogin"));
        List<Object> userLogins = new ArrayList<Object>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (entry.getKey().equals("userLogin")) {
                userLogins.add(entry.getValue());
            }
        }
        assertEquals(Arrays.asList("bob"), userLogins);
    }

    @Test
    public void lazyRelationResolverGivesOneArtifactPerRelationWhenOnlySomeNeedLoading() {
        // The first relation is resolved on its own beforehand, so one artifact is already loaded
        // and the other two are not when all three are resolved together.
        LazyArtifactResolverImpl lazy = TestHost.bean(LazyArtifactResolverImpl.class);
        List<Relation> providers = TestHost.repository().getArtifact(service.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES)
                .getMultiRelationProperty("providedBy");
        lazy.resolveRelation(providers.get(0), ArtifactPartSelector.ALL_PROPERTIES);
        List<String> names = new ArrayList<String>();
        for (ArtifactBase artifact : lazy.asRelationResolver().resolveRelations(providers, ArtifactPartSelector.ALL_PROPERTIES)) {
            names.add(artifact.getName());
        }
        // The result keeps relation order with one artifact per relation and no duplicate for the
        // one loaded earlier.
        assertEquals(Arrays.asList("Tom Tech", "Betty Business", "Ops"), names);
    }
}
