package com.hp.systinet.pushnotification.api.template;

/**
 * Loader for template content.
 * 
 */
public interface TemplateLoader {

	/**
	 * Returns the template content among with its attachments as referenced by
	 * <code>templateId</code> or <code>null</code> it not found by this loader.
	 * <p>
	 * The templateId is of following format scheme-specific:hierarchical part.
	 * <p>
	 * Example: 'pushnotification:/my/fancyTemplateId?locale=en_us'
	 * <ul>
	 * <li>scheme-specific parts = pushnotification</li>
	 * <li>hierarchical part = /my/fancyTemplateId</li>
	 * <li>qualifier = locale</li>
	 * <li>qualifier value = en_us</li>
	 * </ul>
	 * 
	 * @param anTemplateId
	 *            The templateId as described above
	 * 
	 * @return The template found, or <code>null</code> if none found by this
	 *         loader.
	 */
	TemplateResource getTemplate(final String anTemplateId);

	/**
	 * This has the same contract as Spring's Ordered.getOrder, which AbstractTemplateLoader also
	 * implements, so the order can be read through this interface alone.
	 */
	int getOrder();

}
