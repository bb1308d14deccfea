package com.hp.systinet.pushnotification.api.template;

import com.hp.systinet.pushnotification.impl.util.ByteArrayDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.activation.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A resource bundle holds the files needed by the template.
 * 
 */
public final class TemplateResource {

	protected final Log log = LogFactory.getLog(getClass());

	private final String templateId;

	/**
	 * Keyed by attachment name, so adding a second attachment with the same name replaces the
	 * first.
	 */
	private final Map<String, DataSource> attachments = new HashMap<String, DataSource>();

	private DataSource template;

	public TemplateResource(final String id) {
		this.templateId = id;
	}

	public String getTemplateContent() {
		// If no template has been set, the result is an empty string, never null.
		String result = "";
		if (template != null) {
			ByteArrayOutputStream os = fetchData(template);
			// toString() decodes with the platform default charset, so non-ASCII template text
			// depends on the JVM's default encoding.
			result = os.toString();
		}
		return result;
	}

	/**
	 * The template associated with this bundle.
	 * 
	 * @return template
	 */
	public String getTemplateId() {
		return templateId;
	}

	/**
	 * Get all attachments included in the bundle.
	 * 
	 * @return attachments
	 */
	public Collection<DataSource> getAllAttachments() {
		// Returns a copy, so changes to the returned list do not affect the bundle.
		return new ArrayList<DataSource>(attachments.values());
	}

	/**
	 * Get only one attachment
	 * 
	 * @param name
	 * @return attachment
	 */
	public DataSource getAttachment(final String name) {
		return attachments.get(name);
	}

	/**
	 * Add attachment
	 * 
	 * @param name
	 * @param contentType
	 * @param inputStream
	 * @throws IOException
	 */
	public void addAttachment(final String name, final String contentType,
			final InputStream inputStream) throws IOException {
		final DataSource dataSource = new ByteArrayDataSource(name, contentType,
				inputStream);
		attachments.put(name, dataSource);
	}

	/**
	 * Set the template content of the bundle.
	 * 
	 * @param name
	 * @param contentType
	 * @param inputStream
	 * @throws IOException
	 */
	public void setTemplate(final String name, final String contentType,
			final InputStream inputStream) throws IOException {
		template = new ByteArrayDataSource(name, contentType, inputStream);
	}

	public DataSource getTemplate() {
		return template;
	}

	/**
	 * Remove selected attachment
	 * 
	 * @param name
	 */
	public void removeAttachment(final String name) {
		attachments.remove(name);
	}
	
	/**
	 * Read failures are logged, not thrown. The caller then gets whatever bytes were read before
	 * the failure, possibly none.
	 */
	private ByteArrayOutputStream fetchData(final DataSource datasource) {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		try {
			final InputStream inputStream = datasource
					.getInputStream();
			byte[] buffer = new byte[1024 * 4];
			int len;
			while ((len = inputStream.read(buffer)) > 0) {
				result.write(buffer, 0, len);
			}
		} catch (IOException e) {
			log.error("Unable to fetch template content!", e);
		}
		return result;
	}

}
