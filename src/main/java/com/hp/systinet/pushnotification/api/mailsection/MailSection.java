/*
 * Contract for one part of a notification mail: it names and describes itself, says whether it is
 * public, and writes content or a preview.
 */
package com.hp.systinet.pushnotification.api.mailsection;

import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.NotificationAcceptor;

public interface MailSection<T> extends NotificationAcceptor<T> {

    String getId();

    String getName();

    String getDescription();

    boolean isPublic();

    void createContent(HtmlMailMessage mailBody, MessageContext messageContext);

    void createPreview(HtmlMailMessage mailBody, MessageContext messageContext);

}
