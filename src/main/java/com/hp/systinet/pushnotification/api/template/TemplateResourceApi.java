package com.hp.systinet.pushnotification.api.template;

/**
 * High-level API to lookup for the template resources specified with a
 * templateId (which in fact is an URI).
 * 
 */
public interface TemplateResourceApi {

	/**
	 * Returns null when no template matches. PushNotificationApiImpl.compileTemplate turns that
	 * into an exception.
	 */
	TemplateResource getTemplateBundle(final String anTemplateId);

}
