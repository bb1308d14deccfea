/*
 * Builds template bundles from files found through the Spring application context, but only for
 * template IDs listed in the configured set. A lookup first tries one file named by the ID plus
 * the extension, then falls back to every resource under a folder named by the ID. Each file found
 * goes into the bundle's template or its attachments, by the content type the injected resolver
 * gives its name. The application context, template set and resolver must all be set before
 * getTemplate runs.
 */
package com.hp.systinet.pushnotification.impl.template;

import com.hp.systinet.pushnotification.api.template.AbstractTemplateLoader;
import com.hp.systinet.pushnotification.api.template.ContentTypeResolver;
import com.hp.systinet.pushnotification.api.template.TemplateResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;

public class DefaultFileTemplateLoader extends AbstractTemplateLoader implements ApplicationContextAware {

   protected final Log log = LogFactory.getLog(getClass());

   /**
    * Default template file extension. Value [{@value}].
    */
   private static final String DEFAULT_FILE_EXTENSION = "ftl";

   /**
    * Content type to be used with FTL files.
    */
   private static final String TEMPLATE_CONTENT_TYPE = "text/ftl";

   /**
    * Changing this extension does not change which files count as templates; that still depends on
    * the resolver returning text/ftl for the name.
    */
   private String fileExtension = DEFAULT_FILE_EXTENSION;

   private Set<String> templates;

   private ApplicationContext applicationContext;

   @Autowired
   private ContentTypeResolver contentTypeResolver;

   public TemplateResource getTemplate(final String templateId) {
      TemplateResource result = null;

      // IDs outside the set give null without touching any resource; a null set here throws
      // NullPointerException.
      if (templates.contains(templateId)) {
         // resolve template
         try {
            String templateFileName = createTemplateResourceName(templateId);
            Resource resource = applicationContext.getResource(templateFileName);
            if (resource.exists()) {
               result = createTemplateBundleFromResources(templateId, new Resource[]{resource});
            } else {
               String resourcePattern = createTemplateResourcesPattern(templateId);
               Resource[] resources = applicationContext.getResources(resourcePattern);
               // No match for either form leaves the result null.
               if (resources.length > 0) {
                  result = createTemplateBundleFromResources(templateId, resources);
               }
            }
         } catch (IOException ex) {
            // I/O failures are logged and turned into a null result rather than thrown.
            log.error("IOException during getting of template resource bundle", ex);
         }
      }

      return result;
   }

   /*
    * --------------- Helper methods --------------
    */

   private TemplateResource createTemplateBundleFromResources(final String templateId, final Resource[] resources) {
      TemplateResource result = new TemplateResource(templateId);

      try {
         for (Resource resource : resources) {
            String fileName = resource.getFilename();
            String contentType = contentTypeResolver.getContentType(fileName);

            // read template data
            InputStream inputStream = resource.getInputStream();

            // Only a name the resolver maps to text/ftl becomes the template; every other file,
            // including one whose type resolves to null, is added as an attachment.
            if (TEMPLATE_CONTENT_TYPE.equals(contentType)) {
               result.setTemplate(fileName, contentType, inputStream);
            } else {
               result.addAttachment(fileName, contentType, inputStream);
            }

            // The stream is closed as soon as it has been handed over, so its data must be
            // consumed within setTemplate or addAttachment.
            inputStream.close();
         }
      } catch (IOException ex) {
         log.error("Unable to create template resource from resources [" + Arrays.toString(resources) + "]");
         // One failing resource discards the whole bundle.
         result = null;
      }

      return result;
   }

   private String createTemplateResourceName(String templateId) {
      return templateId + "." + fileExtension;
   }

   private String createTemplateResourcesPattern(String templateId) {
      return new StringBuilder().append(templateId).append("/").append("*").toString();
   }

   /*
    * --------------- Spring tier ----------------
    */

   public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
      this.applicationContext = applicationContext;
   }

   @Required
   public void setTemplates(final Set<String> templates) {
      this.templates = templates;
   }

   public void setFileExtension(String fileExtension) {
      this.fileExtension = fileExtension;
   }
}
