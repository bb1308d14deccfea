/*
 * Builds an HTML mail message for a notification descriptor by rendering templates through the
 * template engine and letting each accepted mail section write into the same message. The
 * descriptor's body and subject are first stored as template properties in the MessageContext.
 * When a complete email is requested, a header template comes first, each accepted section is
 * wrapped by before and after templates, and a footer closes the message. The context's preview
 * flag picks the preview or the content variant of every template and of each section's output.
 */
package com.hp.systinet.pushnotification.impl.util;

import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.mailsection.HtmlMailMessage;
import com.hp.systinet.pushnotification.api.mailsection.MailSection;
import com.hp.systinet.pushnotification.api.template.TemplateProcessingEngine;
import com.hp.systinet.pushnotification.api.template.TemplateResource;
import com.hp.systinet.pushnotification.api.template.TemplateResourceApi;

import java.util.Map;

import javax.activation.DataSource;

import org.hp.systinet.localization.L10n;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Required;

/**
 * Provides template structure mail message where in parts are embedded template processing results.
 *
 */
public class TemplateHtmlMailMessageFactory implements HtmlMailMessageFactory {

    /**
     * These are the template property names under which the descriptor's body and subject are
     * exposed to every template.
     */
    private static final String USER_TEXT_MESSAGE_PARAM = "userTextMessage";
    private static final String USER_SUBJECT_PARAM = "userSubject";

    /**
     * Template ids come in preview and content pairs, and appendTemplate picks one of each pair by
     * the context's preview flag.
     */
    private String beforeMailSectionPreviewTemplate;
    private String afterMailSectionPreviewTemplate;
    private String beforeMailSectionContentTemplate;
    private String afterMailSectionContentTemplate;
    private String headerPreviewTemplate;
    private String footerPreviewTemplate;
    private String headerContentTemplate;
    private String footerContentTemplate;

    /**
     * This fallback section is used when a descriptor has no sections; the setter can also replace
     * it.
     */
    @Autowired
    @Qualifier("sc-push-notification.mailSection.defaultTextMessage")
    private MailSection<?> defaultTextMessageSection;
    @Autowired
    private TemplateProcessingEngine engine;
    @Autowired
    private TemplateResourceApi templateResourceApi;
    @Autowired
    private NotificationAcceptorHelper acceptorHelper;

    @Override
    public HtmlMailMessage createMailMessage(NotificationDescriptor<?> notificationDescriptor, MessageContext context, boolean generateCompleteEmail) {
        HtmlMailMessage result = new HtmlMailMessage();
        result.setSubject(notificationDescriptor.getSubject());

        // These run before any template so that the header, section and footer templates all see
        // the values; the caller's context is changed as well.
        storeUserTextMessageVariable(notificationDescriptor, context);
        storeUserSubjectVariable(notificationDescriptor, context);

        // Header, footer and section wrappers are skipped entirely when only the section output is
        // wanted.
        if (generateCompleteEmail) {
            appendTemplate(headerPreviewTemplate, headerContentTemplate, result, context);
        }

        // A descriptor with no sections gets the default text section added to its own list, so
        // the descriptor itself changes and later uses of it see that section.
        if (notificationDescriptor.getMailSections().isEmpty()) {
            notificationDescriptor.getMailSections().add(defaultTextMessageSection);
        }

        if (!notificationDescriptor.getMailSections().isEmpty()) {
            processSections(notificationDescriptor, context, result, generateCompleteEmail);
        }

        if (generateCompleteEmail) {
            appendTemplate(footerPreviewTemplate, footerContentTemplate, result, context);
        }

        return result;
    }

    private void processSections(NotificationDescriptor<?> descriptor, MessageContext context,
                                 HtmlMailMessage message, boolean generateCompleteEmail) {
        for (MailSection<?> mailSection : descriptor.getMailSections()) {
            // Each section is offered the context's data object, and a rejected section gets
            // neither output nor wrapper templates.
            if (acceptorHelper.accept(mailSection, context.getDataObject())) {
                if (generateCompleteEmail) {
                    appendTemplate(beforeMailSectionPreviewTemplate, beforeMailSectionContentTemplate, message, context);
                }

                // Preview and real content come from separate section methods, matching the
                // template variant that appendTemplate picks.
                if (context.isPreview()) {
                    mailSection.createPreview(message, context);
                } else {
                    mailSection.createContent(message, context);
                }

                if (generateCompleteEmail) {
                    appendTemplate(afterMailSectionPreviewTemplate, afterMailSectionContentTemplate, message, context);
                }
            }
        }
    }

    /**
     * Collects information about message sent by sender.
     * @param descriptor Notification descriptor.
     * @param context Message context. Modified.
     */
    private void storeUserTextMessageVariable(NotificationDescriptor<?> descriptor, MessageContext context) {
        context.putTemplateProperty(USER_TEXT_MESSAGE_PARAM, descriptor.getBody());
    }

    /**
     * Collects information about subject of message sent by sender.
     * @param descriptor Notification descriptor.
     * @param context Message context. Modified.
     */
    private void storeUserSubjectVariable(NotificationDescriptor<?> descriptor, MessageContext context) {
        context.putTemplateProperty(USER_SUBJECT_PARAM, descriptor.getSubject());
    }

    private void appendTemplate(String previewTemplateId, String contentTemplateId, HtmlMailMessage message, MessageContext context) {
        // Header, wrapper and footer templates all read this same property map, which already
        // holds the user subject and text.
        final Map<String, Object> templateProperties = context.getTemplateProperties();

        if (context.isPreview()) {
            processTemplate(previewTemplateId, message, templateProperties);
        } else {
            processTemplate(contentTemplateId, message, templateProperties);
        }
    }

    /**
     * Processes template into HtmlMailMessage.
     * @param templateId ID of template to be processed.
     * @param htmlMailMessage Processed data for MailMessage.
     * @param properties Template properties.
     */
    private void processTemplate(String templateId, HtmlMailMessage htmlMailMessage, Map<String, Object> properties) {
        // The bundle is looked up by id and its content is rendered in the current context locale.
        // The text is appended to the message body, and every attachment of the bundle is added to
        // the message.
        final TemplateResource templateResource = templateResourceApi.getTemplateBundle(templateId);
        final String parsedTemplate = engine.processTemplate(templateId, templateResource.getTemplateContent(), properties, L10n.getContextLocale());
        htmlMailMessage.appendBody(parsedTemplate);

        for (DataSource attachment : templateResource.getAllAttachments()) {
            htmlMailMessage.addAttachment(attachment);
        }
    }

    @Required
    public void setBeforeMailSectionPreviewTemplate(String beforeMailSectionPreviewTemplate) {
        this.beforeMailSectionPreviewTemplate = beforeMailSectionPreviewTemplate;
    }

    @Required
    public void setAfterMailSectionPreviewTemplate(String afterMailSectionPreviewTemplate) {
        this.afterMailSectionPreviewTemplate = afterMailSectionPreviewTemplate;
    }

    @Required
    public void setBeforeMailSectionContentTemplate(String beforeMailSectionContentTemplate) {
        this.beforeMailSectionContentTemplate = beforeMailSectionContentTemplate;
    }

    @Required
    public void setAfterMailSectionContentTemplate(String afterMailSectionContentTemplate) {
        this.afterMailSectionContentTemplate = afterMailSectionContentTemplate;
    }

    @Required
    public void setHeaderPreviewTemplate(String headerPreviewTemplate) {
        this.headerPreviewTemplate = headerPreviewTemplate;
    }

    @Required
    public void setFooterPreviewTemplate(String footerPreviewTemplate) {
        this.footerPreviewTemplate = footerPreviewTemplate;
    }

    @Required
    public void setHeaderContentTemplate(String headerContentTemplate) {
        this.headerContentTemplate = headerContentTemplate;
    }

    @Required
    public void setFooterContentTemplate(String footerContentTemplate) {
        this.footerContentTemplate = footerContentTemplate;
    }

    @Required
    public void setDefaultTextMessageSection(MailSection<?> defaultTextMessageSection) {
        this.defaultTextMessageSection = defaultTextMessageSection;
    }
}
