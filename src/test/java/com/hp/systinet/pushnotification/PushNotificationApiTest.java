/*
 * Checks how the push-notification API builds descriptors from a notification id and data. It
 * covers the templates rendered into subject and body, the user taken from the login or from a
 * given descriptor, and which mail sections and resolvers get attached. The boolean argument
 * selects only default parts when true and all applicable ones when false, and the tests compare
 * the two.
 */
package com.hp.systinet.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.exception.NotificationRuntimeException;
import com.hp.systinet.pushnotification.api.mailsection.MailSection;
import com.hp.systinet.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.systinet.repository.sdm.ArtifactBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PushNotificationApiTest extends HostTest {
    @Test
    public void createDescriptorRendersTemplatesAndAttachesApplicableParts() {
        ArtifactBase service = TestHost.service("Billing & Co", "alice");
        NotificationDescriptor<ArtifactBase> descriptor = api.createDescriptor("test.serviceChanged", service, false);

        // The ampersand stays plain in the subject but becomes &amp; in the body, so data values
        // are HTML-escaped in the body only.
        assertEquals("Service Billing & Co changed", descriptor.getSubject());
        assertEquals("<b>Billing &amp; Co</b> changed by alice.", descriptor.getBody());
        assertEquals("alice", descriptor.getUser());
        // The descriptor's sections match, by id and order, those the API lists for the same
        // notification with false.
        assertEquals(ids(api.getMailSections("test.serviceChanged", false)), ids(descriptor.getMailSections()));
        assertEquals(2, descriptor.getRecipientResolvers().size());
        assertEquals(1, descriptor.getRelatedDataResolvers().size());
    }

    @Test
    public void loadDescriptorKeepsTheGivenUserAndTakesDefaultParts() {
        // The user comes from the given descriptor, bob, not from the logged-in alice, and is used
        // when the body is rendered.
        NotificationDescriptor<ArtifactBase> old = new NotificationDescriptor<ArtifactBase>();
        old.setUser("bob");
        NotificationDescriptor<ArtifactBase> descriptor =
                api.loadDescriptor(old, "test.serviceChanged", TestHost.service("Orders", "alice"), true);

        assertEquals("<b>Orders</b> changed by bob.", descriptor.getBody());
        assertEquals("bob", descriptor.getUser());
        // With true only default parts are taken: one section, the owner resolver first and no
        // related-data resolvers.
        assertEquals(1, descriptor.getMailSections().size());
        assertEquals("sc-push-notification.recipientResolver.owner", descriptor.getRecipientResolvers().get(0).getId());
        assertTrue(descriptor.getRelatedDataResolvers().isEmpty());
    }

    @Test
    public void unknownNotificationAndMissingTemplateFail() {
        // Both an unknown id and an id whose template cannot be found throw; the message names the
        // id, or for the missing template its path.
        for (String id : new String[] {"test.noSuchNotification", "test.missingTemplate"}) {
            try {
                api.createDescriptor(id, "data", false);
                fail(id);
            } catch (NotificationRuntimeException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(id.equals("test.missingTemplate") ? "test-templates/nowhere" : id));
            }
        }
    }

    @Test
    public void sectionsAndResolversAreDefaultOrApplicableLessUnlicensedOnes() {
        assertEquals("[sc-push-notification.mailSection.defaultTextMessage]", ids(api.getMailSections("test.serviceChanged", true)).toString());
        // the licensed section is dropped: the host grants no feature
        assertEquals("[sc-push-notification.mailSection.defaultTextMessage, test.greetingSection]",
                ids(api.getMailSections("test.serviceChanged", false)).toString());
        // The stakeholders resolver comes second in the applicable list, and the related-data
        // resolver appears only when all applicable parts are asked for.
        List<RecipientResolver<?>> resolvers = api.getRecipientResolvers("test.serviceChanged", false);
        assertEquals("sc-push-notification.recipientResolver.stakeholders", resolvers.get(1).getId());
        assertEquals("test.relatedOwners", api.getRelatedDataResolvers("test.serviceChanged", false).get(0).getId());
        assertTrue(api.getRelatedDataResolvers("test.serviceChanged", true).isEmpty());
    }

    /**
     * Maps sections to their ids in order, so lists compare by id and print readably in failures.
     */
    private static List<String> ids(List<MailSection<?>> sections) {
        List<String> result = new ArrayList<String>();
        for (MailSection<?> section : sections) {
            result.add(section.getId());
        }
        return result;
    }
}
