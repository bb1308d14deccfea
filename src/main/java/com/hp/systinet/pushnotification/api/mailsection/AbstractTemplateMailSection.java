/*
 * Gives mail sections a helper that renders a template bundle, named by id, into a message.
 * processTemplate fetches the bundle and processes its content using the context's template
 * properties and locale. It appends the result to the body and adds each of the bundle's
 * attachments.
 */
package com.hp.systinet.pushnotification.api.mailsection;

import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.template.TemplateProcessingEngine;
import com.hp.systinet.pushnotification.api.template.TemplateResource;
import com.hp.systinet.pushnotification.api.template.TemplateResourceApi;

import java.util.Map;

import javax.activation.DataSource;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractTemplateMailSection<T> extends AbstractMailSection<T> {

    @Autowired
    private TemplateResourceApi templateResourceApi;

    @Autowired
    private TemplateProcessingEngine templateProcessingEngine;

    protected void processTemplate(HtmlMailMessage message, MessageContext messageContext, String id) {
        final Map<String, Object> properties = messageContext.getTemplateProperties();
        final TemplateResource templateResource = templateResourceApi.getTemplateBundle(id);
        final String parsedTemplate = templateProcessingEngine.processTemplate(id, templateResource.getTemplateContent(), properties, messageContext.getLocale());
        message.appendBody(parsedTemplate);
        // The message keys attachments by name, so a bundle attachment replaces any attachment
        // already added under the same name.
        for (DataSource attachment : templateResource.getAllAttachments()) {
            message.addAttachment(attachment);
        }
    }

}
