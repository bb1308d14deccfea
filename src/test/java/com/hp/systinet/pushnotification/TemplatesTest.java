/*
 * Checks where templates come from and how they render. TemplateResourceApi serves bundles from
 * classpath files or listed folders, RepositoryTemplateLoader stores bundles that are served ahead
 * of those files, and TemplateProcessingEngine expands the module's directives. Later tests send
 * notifications whose descriptors use these templates, one of them through the legacy mail
 * converter, and read the results from the descriptor or the outbox. Two tests switch the context
 * locale to German, so it is set back to English after each test.
 */
package com.hp.systinet.pushnotification;

import static com.hp.systinet.pushnotification.TestHost.email;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.systinet.notification.email.MailAddress;
import com.hp.systinet.notification.email.MailAddressType;
import com.hp.systinet.notification.email.MailMessage;
import com.hp.systinet.notification.email.MailNotification;
import com.hp.systinet.notification.email.MailRecipientType;
import com.hp.systinet.notification.TargetType;
import com.hp.systinet.notification.email.PAMailNotification;
import com.hp.systinet.pushnotification.api.NotificationCommand;
import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.exception.TemplateProcessingException;
import com.hp.systinet.pushnotification.api.legacy.LegacyNotificationConverter;
import com.hp.systinet.pushnotification.api.mailsection.MailSection;
import com.hp.systinet.pushnotification.api.template.TemplateProcessingEngine;
import com.hp.systinet.pushnotification.api.template.TemplateResource;
import com.hp.systinet.pushnotification.api.template.TemplateResourceApi;
import com.hp.systinet.pushnotification.impl.template.RepositoryTemplateLoader;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.security.usergroup.AccountApi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.activation.DataSource;

import org.apache.commons.io.IOUtils;
import org.hp.systinet.localization.L10n;
import org.junit.After;
import org.junit.Test;
import org.systinet.uddi.account.struct.UserAccount;

public class TemplatesTest extends HostTest {
    /**
     * Looked up per test instance, but always from the one context TestHost builds, so every test
     * gets the same bean objects.
     */
    private final TemplateResourceApi templates = TestHost.bean(TemplateResourceApi.class);

    private final RepositoryTemplateLoader repositoryLoader = TestHost.bean(RepositoryTemplateLoader.class);

    private final TemplateProcessingEngine engine = TestHost.bean(TemplateProcessingEngine.class);

    @After
    public void reset() {
        L10n.setContextLocale(Locale.ENGLISH);
    }

    /**
     * Builds an in-memory bundle whose template is stored as template.ftl of type text/ftl; an
     * attachment, when named, holds its own name as text, so bundle(id, "second", "b.txt") has an
     * attachment b.txt reading "b.txt".
     */
    private static TemplateResource bundle(String id, String template, String attachment) throws IOException {
        TemplateResource bundle = new TemplateResource(id);
        bundle.setTemplate("template.ftl", "text/ftl", new ByteArrayInputStream(template.getBytes("UTF-8")));
        if (attachment != null) {
            bundle.addAttachment(attachment, "text/plain", new ByteArrayInputStream(attachment.getBytes("UTF-8")));
        }
        return bundle;
    }

    /**
     * Reads the whole data source as UTF-8 text, the encoding bundle writes with.
     */
    private static String text(DataSource source) throws IOException {
        return IOUtils.toString(source.getInputStream(), "UTF-8");
    }

    @Test
    public void filesAreServedAsSingleTemplatesOrFolderBundlesWhenListed() throws IOException {
        // A plain file under test-templates gives a bundle with only a template and no
        // attachments.
        TemplateResource single = templates.getTemplateBundle("test-templates/hello");
        assertEquals("Hello ${dataObject.name}", single.getTemplateContent());
        assertTrue(single.getAllAttachments().isEmpty());

        // A folder gives its template plus the other files as attachments, with terms.txt typed
        // text/plain.
        TemplateResource folder = templates.getTemplateBundle("test-templates/bundle");
        assertEquals("Terms: ${artifact.name}", folder.getTemplateContent());
        assertEquals("text/plain", folder.getAttachment("terms.txt").getContentType());
        assertEquals("Use at your own risk.\n", text(folder.getAttachment("terms.txt")));

        // An unlisted folder is expected to give null, not an empty bundle.
        assertNull(templates.getTemplateBundle("test-templates/unlisted"));
    }

    @Test
    public void repositoryBundlesAreSavedReplacedPurgedAndComeFirst() throws Exception {
        repositoryLoader.saveOrUpdateTemplateBundle(bundle("test-templates/greeting", "first", "a.txt"));
        // Saving again under the same id replaces the whole bundle: the template reads "second",
        // and a.txt from the first save is gone, leaving one attachment.
        repositoryLoader.saveOrUpdateTemplateBundle(bundle("test-templates/greeting", "second", "b.txt"));

        TemplateResource saved = templates.getTemplateBundle("test-templates/greeting");
        assertEquals("second", saved.getTemplateContent());
        assertEquals(1, saved.getAllAttachments().size());
        assertEquals("b.txt", text(saved.getAttachment("b.txt")));

        // After purging, the loader no longer has the id and the API falls back to a classpath
        // template of that id whose text starts with a greeting; the fallback shows that the
        // repository bundle had been served first.
        repositoryLoader.purgeTemplateBundle("test-templates/greeting");
        assertNull(repositoryLoader.getTemplate("test-templates/greeting"));
        assertTrue(templates.getTemplateBundle("test-templates/greeting").getTemplateContent()
                .startsWith("Dear ${currentRecipient.recepientName},"));
    }

    @Test
    public void notificationUsesRepositoryTemplateAndSendsSectionAttachments() throws Exception {
        // Gives alice a display name with angle brackets and an address, so UserLink renders a
        // mailto link and the expected output shows the name HTML-escaped.
        TestHost.bean(AccountApi.class).addUserAccount(new UserAccount("alice", "Alice <A>", "alice@example.com"));
        // No attachment is passed here, so the terms.txt attachment checked below does not come
        // from this bundle; it matches the one in the test-templates/bundle folder.
        repositoryLoader.saveOrUpdateTemplateBundle(bundle("test-templates/fromRepository",
                "<@UserLink loginName=dataObject._owner/> on <@ArtifactLink artifact=dataObject/>:"
                        + " <@L10n key=\"greeting\" bundleName=\"test-messages\" arguments=[\"you\", 2]/>"
                        + " (<@ValidationResultCode statusIndex=1/>)", null));
        // The ampersand in "R&D" makes escaping visible: ArtifactLink writes R&amp;D, while the
        // mail body is expected to contain "Terms: R&D" unchanged.
        ArtifactBase service = TestHost.service("R&D", "alice");
        NotificationDescriptor<ArtifactBase> descriptor = api.createDescriptor("test.bundled", service, false);
        api.sendNotification(new NotificationCommand<ArtifactBase>(service, descriptor), false);

        List<PAMailNotification> mails = TestHost.takeMails();
        assertEquals(1, mails.size());
        assertEquals("Hello R&D", mails.get(0).getSubject());
        // descriptor.getBody() holds the rendered repository template: a mailto link for the
        // owner, a link ending in the artifact's uuid, the L10n message with its arguments "you"
        // and 2, and status index 1 shown as "Failed".
        assertEquals("<a href=\"mailto:alice@example.com\">Alice &lt;A&gt;</a> on <a href=\"http://localhost:8080/web/service-catalog/artifact/"
                + service.get_uuid() + "\">R&amp;D</a>: Hello you and 2 (Failed)", descriptor.getBody());
        assertTrue(mails.get(0).getBody(), mails.get(0).getBody().contains("Terms: R&D"));
        assertEquals("terms.txt", mails.get(0).getAttachments().get(0).getName());
    }

    @Test
    public void includedTemplatesAndLocaleVariantsAreFoundThroughTheApi() {
        ArtifactBase service = TestHost.service("Orders", "alice");
        NotificationDescriptor<ArtifactBase> descriptor = api.createDescriptor("test.included", service, false);
        // Subject and body are already rendered when createDescriptor returns, before any send.
        assertEquals("Included [Orders]", descriptor.getSubject());
        assertEquals("Hello Orders", descriptor.getBody());
        // With the context locale switched, the next createDescriptor picks the German variant of
        // the included template.
        L10n.setContextLocale(Locale.GERMAN);
        assertEquals("Hallo Orders", api.createDescriptor("test.included", service, false).getBody());
    }

    /**
     * Renders one template text with a single variable named value, in the current context locale;
     * the template name is "directive-" plus the text's hash code, so the same text always gets
     * the same name.
     */
    private String render(String template, Object value) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("value", value);
        return engine.processTemplate("directive-" + template.hashCode(), template, properties, L10n.getContextLocale());
    }

    @Test
    public void directivesWriteLocalizedTextsLinksAndResultCodes() {
        Calendar calendar = Calendar.getInstance();
        // Only year, month, day, hour, minute and second are set; the milliseconds stay from the
        // current time, which none of the compared texts show.
        calendar.set(2026, Calendar.MARCH, 5, 14, 30, 0);
        Date date = calendar.getTime();
        L10n.setContextLocale(Locale.GERMAN);
        // In German the date is expected as day.month.year, with two digits for day and month.
        assertEquals("05.03.2026", render("<@L10nDate value=value/>", date));
        // Time and date-time are compared only at their start, so whatever follows the seconds is
        // left open.
        assertTrue(render("<@L10nTime value=value/>", date).startsWith("14:30:00"));
        assertTrue(render("<@L10nDateTime value=value/>", date).startsWith("05.03.2026, 14:30:00"));
        assertEquals("Plain text", render("<@L10n key=\"plain\" bundleName=\"test-messages\"/>", null));
        // A "group:" login is written without the prefix, HTML-escaped and without a link;
        // "nobody", never added as an account here, comes back as plain text.
        assertEquals("editors &amp; co", render("<@UserLink loginName=value/>", "group:editors & co"));
        assertEquals("nobody", render("<@UserLink loginName=value/>", "nobody"));
        // Index 0 gives "Passed" and index 1 "Failed", as the repository test shows; the table
        // below expects 5 to be out of range with five codes, so valid indexes run from 0 to 4.
        assertEquals("Passed", render("<@ValidationResultCode statusIndex=0/>", null));

        // Each row pairs a template with text that its TemplateProcessingException message must
        // contain.
        String[][] failures = {
            {"<@L10n key=\"plain\"/>", "needs the parameters key and bundleName"},
            {"<@L10n key=\"plain\" bundleName=\"test-messages\" arguments=\"x\"/>", "arguments of the L10n directive must be a list"},
            {"<@ValidationResultCode statusIndex=5/>", "status index 5 is out of range; there are 5 result codes"},
            {"<@ArtifactLink caption=\"x\"/>", "needs the parameter artifact"},
        };
        for (String[] failure : failures) {
            try {
                render(failure[0], null);
                // fail throws an AssertionError, which the catch below does not take, so a
                // template that renders without error fails the test.
                fail(failure[0]);
            } catch (TemplateProcessingException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(failure[1]));
            }
        }
    }

    @Test
    public void legacyMailNotificationIsRenderedConvertedAndSent() throws InterruptedException {
        MailNotification legacy = new MailNotification(Arrays.asList(email("x@example.com")),
                new MailAddress("admin", MailRecipientType.USER, MailAddressType.TO), "Billing");
        legacy.setMessage(TargetType.EMAIL.toString(), new MailMessage("[Lifecycle] {0} approved", "Service {0} was approved."));
        // The mail is polled for with awaitMails, so the test does not depend on whether the
        // converter sends on the calling thread.
        TestHost.bean(LegacyNotificationConverter.class).sendMailNotification(legacy);

        List<PAMailNotification> mails = TestHost.awaitMails();
        assertEquals(1, mails.size());
        PAMailNotification mail = mails.get(0);
        // From "[Lifecycle] {0} approved" the expected subject is "Billing approved": the
        // bracketed prefix is gone and {0} is filled with "Billing".
        assertEquals("Billing approved", mail.getSubject());
        assertEquals(Arrays.asList(email("x@example.com")), mail.getRecipients());
        assertEquals("admin", mail.getSender().getRecepientName());
        // The legacy message text is expected as a paragraph in the HTML body, with its
        // placeholder filled the same way.
        assertTrue(mail.getBody(), mail.getBody().contains("<p>Service Billing was approved.</p>"));

        // sent without data, as the converter sends, through a section that asks for the artifact
        NotificationDescriptor<Object> greeting = new NotificationDescriptor<Object>();
        greeting.setSubject("Hello");
        greeting.getMailSections().add((MailSection<?>) TestHost.context().getBean("test.greetingSection"));
        greeting.getAdditionalRecipients().add(email("y@example.com"));
        api.sendNotification(new NotificationCommand<Object>(null, greeting), false);
        mails = TestHost.takeMails();
        assertEquals(1, mails.size());
        assertTrue(mails.get(0).getBody(), mails.get(0).getBody().contains("Dear y@example.com,</div>"));
    }
}
