package com.hp.systinet.pushnotification.api.template;

import com.hp.systinet.pushnotification.api.exception.TemplateProcessingException;

import java.util.Locale;
import java.util.Map;

/**
 * Turns raw template text into output using the given properties. PushNotificationApiImpl wraps
 * any TemplateProcessingException thrown here in a NotificationRuntimeException.
 */
public interface TemplateProcessingEngine {

	/**
	 * Processes provided content with template engine.
	 * 
	 * @param templateId
	 *            .
	 * @param content
	 *            .
	 * @param properties
	 *            .
	 * @param locale
	 *            The current locale.
	 * @return Processed template.
	 * @throws TemplateProcessingException
	 */
	String processTemplate(String templateId, String content,
			  Map<String, ?> properties, Locale locale)
			throws TemplateProcessingException;

}
