package com.hp.systinet.pushnotification.api.template;

/**
 * Strategy interface to resolve a template/attachment file to a content Type.
 * 
 */
public interface ContentTypeResolver {

	/**
	 * Determine the content type for the given template/attachment file.
	 * 
	 * @param filename
	 *            the name of the file (possibly just the simple file name),
	 *            never <code>null</code>
	 * @return the corresponding content type, or <code>null</code> if none
	 *         found
	 */
	String getContentType(String filename);

}
