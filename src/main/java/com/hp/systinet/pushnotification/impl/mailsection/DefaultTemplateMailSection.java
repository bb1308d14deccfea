/*
 * Fills an HTML mail message by running processTemplate from the abstract base with one of two
 * template ids. The content template is used for the full content and the preview template for the
 * preview. Both ids are plain properties set through the setters.
 */
package com.hp.systinet.pushnotification.impl.mailsection;

import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.mailsection.AbstractTemplateMailSection;
import com.hp.systinet.pushnotification.api.mailsection.HtmlMailMessage;

/**
 * Uses two templates for creating html preview and html content.
 * Accepts all data objects.
 */
public class DefaultTemplateMailSection<T> extends AbstractTemplateMailSection<T> {
    private String previewTemplateId;

    private String contentTemplateId;

    public void createContent(HtmlMailMessage message, MessageContext messageContext) {
        // If the content template id was never set, null is passed on to processTemplate.
        processTemplate(message, messageContext, contentTemplateId);
    }

    public void createPreview(HtmlMailMessage message, MessageContext messageContext) {
        processTemplate(message, messageContext, previewTemplateId);
    }

    public String getPreviewTemplateId() {
        return previewTemplateId;
    }

    public void setPreviewTemplateId(String previewTemplateId) {
        this.previewTemplateId = previewTemplateId;
    }

    public String getContentTemplateId() {
        return contentTemplateId;
    }

    public void setContentTemplateId(String contentTemplateId) {
        this.contentTemplateId = contentTemplateId;
    }

    /**
     * Returns true without looking at the data, even when it is null, so this section never
     * filters anything out.
     */
    public boolean accept(T data) {
        return true;
    }
}
