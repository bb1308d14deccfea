/*
 * Writes an HTML anchor that points to a repository artifact, for use as a FreeMarker directive.
 * getWriter reads the "artifact" and optional "caption" arguments and gets the link URL from the
 * NotificationHelper by the artifact's uuid. It appends the markup straight to the template's
 * writer rather than returning a wrapping writer.
 */
package com.hp.systinet.pushnotification.impl.template.extensions;

import com.hp.systinet.platform.notification.NotificationHelper;
import com.hp.systinet.pushnotification.impl.l10n.L10nPushNotification;
import com.hp.systinet.repository.sdm.ArtifactBase;

import freemarker.ext.beans.BeanModel;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateTransformModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Generates a HTML link to a given artifact in repository. Invoked as :
 *   <pre>&#60;@artifactlink artifact="artifactObject" caption="link caption" /></pre>
 * 	 where 'artifactObject' is repository object. The 'caption' attribute is optional.
 */
public class ArtifactLink implements TemplateTransformModel {

	private final static String ARTIFACT_PARAM = "artifact";
	private final static String CAPTION_PARAM = "caption";

	/**
	 * Supplies the artifact URLs and is shared by every invocation of this directive.
	 */
	private final NotificationHelper notificationHelper;

	public ArtifactLink(NotificationHelper notificationHelper) {
		this.notificationHelper = notificationHelper;
	}

	/**
	 * Only a missing artifact argument or a bean that does not wrap an ArtifactBase raises an
	 * error. Any other model type, such as a plain string, makes the directive write nothing.
	 */
	public Writer getWriter(Writer out, Map args) throws TemplateModelException, IOException {
		Object artifactModel = args.get(ARTIFACT_PARAM);
		Object caption = args.get(CAPTION_PARAM);
		String captionString = null;
		// A caption of any non-scalar type is ignored, so the link text falls back to the artifact
		// name.
		if (caption instanceof SimpleScalar) {
			captionString = ((SimpleScalar) caption).getAsString();
		}

		if (artifactModel == null) {
			throw new TemplateModelException(new L10nPushNotification("template_directive.missing_mandatory_parameters", ARTIFACT_PARAM).toString());
		}
		if (artifactModel instanceof BeanModel) {
			Object wrappedObject = ((BeanModel)artifactModel).getWrappedObject();
			if (!(wrappedObject instanceof ArtifactBase)) {
				throw new TemplateModelException(new L10nPushNotification("template_directive.wrong_parameter_type", ArtifactBase.class, artifactModel.getClass()).toString());
			}
			ArtifactBase artifact = (ArtifactBase) wrappedObject;
			// The URL is looked up by the artifact's uuid and written between the quotes exactly
			// as the helper returns it.
			String urlLink = notificationHelper.getUrlForArtifact(artifact.get_uuid());

			out.append("<a href=\"");
			out.append(urlLink);
			out.append("\">");
			// The link text is HTML-escaped, e.g. a name "R&D" is written as "R&amp;D".
			out.append(StringEscapeUtils.escapeHtml(captionString != null ? captionString : artifact.getName()));
			out.append("</a>");
		}
		return null;
	}
}
