/*
 * Renders templates with FreeMarker, keeping template sources in an in-memory loader that also
 * pulls missing ones through TemplateResourceApi. processTemplate registers the caller's content
 * under the template ID unless that ID is already held. It then lets the FreeMarker configuration
 * load the template and render it against the context map wrapped in DelegatingTemplateHashModel.
 * afterPropertiesSet must run before rendering so the shared helper objects exist in the
 * configuration. A static lock, shared by all instances, guards the in-memory store against
 * concurrent registration and fetching.
 */
package com.hp.systinet.pushnotification.impl.template;

import com.hp.systinet.platform.notification.NotificationHelper;
import com.hp.systinet.pushnotification.api.exception.TemplateProcessingException;
import com.hp.systinet.pushnotification.api.template.TemplateProcessingEngine;
import com.hp.systinet.pushnotification.api.template.TemplateResource;
import com.hp.systinet.pushnotification.api.template.TemplateResourceApi;
import com.hp.systinet.pushnotification.impl.l10n.L10nPushNotification;
import com.hp.systinet.pushnotification.impl.template.extensions.ArtifactLink;
import com.hp.systinet.pushnotification.impl.template.extensions.L10n;
import com.hp.systinet.pushnotification.impl.template.extensions.L10nDateTime;
import com.hp.systinet.pushnotification.impl.template.extensions.UserLink;
import com.hp.systinet.pushnotification.impl.template.extensions.ValidationResultCode;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This templating engine implementation is based on Apache FreeMarker.
 */
public class FreeMarkerTemplateProcessingEngine implements TemplateProcessingEngine, InitializingBean {

   private static final String L10N_DIRECTIVE_NAME = "L10n";
   private static final String ARTIFACT_LINK_DIRECTIVE = "ArtifactLink";
   private static final String USER_LINK_DIRECTIVE = "UserLink";
   private static final String L10N_TIME_DIRECTIVE = "L10nTime";
   private static final String L10N_DATE_DIRECTIVE = "L10nDate";
   private static final String L10N_DATETIME_DIRECTIVE = "L10nDateTime";
   private static final String VALIDATION_RESULT_CODE = "ValidationResultCode";

   /**
    * Freemarker configuration.
    */
   private final Configuration configuration;

   /**
    * Installed as the configuration's template loader in the constructor, so every template the
    * configuration resolves comes through it.
    */
   private final SystinetTemplateLoader stringTemplateLoader;

   /**
    * Held while a missing template is fetched, so lookups for other names also wait during a slow
    * fetch.
    */
   private static final Object lock = new Object();

   @Autowired
   private NotificationHelper notificationHelper;

   @Autowired
   private TemplateResourceApi templateResourceApi;

   /**
    * Class extending {@link StringTemplateLoader} which dynamically fetches templates through the {@link TemplateResourceApi}
    */
   private class SystinetTemplateLoader extends StringTemplateLoader {

      @Override
      public Object findTemplateSource(String name) {
         // Names already stored are returned without any remote call.
         Object o = super.findTemplateSource(name);
         if (o != null) {
            return o;
         }

         synchronized (lock) { // this can be a long operation, so we don't want to make more queries
            // A null bundle means no loader knows the name, and returning null tells FreeMarker
            // the template does not exist.
            TemplateResource res = templateResourceApi.getTemplateBundle(name);
            if (res == null) {
               return null;
            }
            String content = res.getTemplateContent();
            // The fetched content is cached under the requested name, so later lookups for it are
            // served from memory.
            putTemplate(name, content);
            return super.findTemplateSource(name);
         }
      }

      /**
       * Looks only at the in-memory store without fetching, which lets processTemplate tell
       * whether an ID is already registered.
       */
      public Object superFindTemplateSource(String name) {
         return super.findTemplateSource(name);
      }
   }

   public FreeMarkerTemplateProcessingEngine() {
      this.configuration = new Configuration();
      this.stringTemplateLoader = new SystinetTemplateLoader();
      this.configuration.setTemplateLoader(stringTemplateLoader);
   }

   /*
    * ------------ PushNotification tier ---------------
    */

   /**
    * {@inheritDoc}
    */
   public String processTemplate(final String templateId, final String templateContent, final Map<String, ?> context, final Locale locale)
       throws TemplateProcessingException {
      // A null context, content or locale fails fast with IllegalArgumentException; templateId
      // itself is not checked.
      Validate.notNull(context);
      Validate.notNull(templateContent);
      Validate.notNull(locale);

      String result = null;

      boolean templateAlreadyLoaded;
      synchronized (lock) {
         // When the ID is already held, templateContent is ignored and the stored source is
         // rendered; a second call with the same ID but new text still renders the first text.
         templateAlreadyLoaded = stringTemplateLoader.superFindTemplateSource(templateId) != null;

         if (!templateAlreadyLoaded) {
            stringTemplateLoader.putTemplate(templateId, templateContent);
         }
      }

      Writer stringWriter = new StringWriter();
      try {
         // FreeMarker's localized lookup may also ask the loader for locale-suffixed variants of
         // the ID, and each of them goes through the remote fallback above.
         Template template = configuration.getTemplate(templateId, locale);
         template.process(new DelegatingTemplateHashModel(context), stringWriter);
         result = stringWriter.toString();
      } catch (IOException ex) {
         // I/O and template errors are rethrown as TemplateProcessingException, carrying a
         // localized message key and the original message.
         throw new TemplateProcessingException(new L10nPushNotification("generic_io_exception", new Object[]{ex.getMessage()}), ex);
      } catch (TemplateException ex) {
         throw new TemplateProcessingException(
             new L10nPushNotification("template_processing_engine.template_exception", new Object[]{ex.getMessage()}), ex);
      }
      if (result == null) {
         throw new TemplateProcessingException(
             new L10nPushNotification("template_processing_engine.unable_to_process", new Object[]{templateContent}));
      }
      return result;
   }

   /*
    * ---------------- Helper methods ---------------
    */

   private String createTemplateId(final String templateContent) {
      return Integer.toString(templateContent.hashCode());
   }

   /*
    * -------------------- Spring tier --------------------
    */

   public void afterPropertiesSet() throws Exception {
      // Registers the date/time, localization, link and validation helpers under the names
      // templates use. ArtifactLink receives the injected notificationHelper, so this must run
      // after injection.
      configuration.setSharedVariable(L10N_DATE_DIRECTIVE, new L10nDateTime(L10nDateTime.FormatMode.DATE));
      configuration.setSharedVariable(L10N_DATETIME_DIRECTIVE, new L10nDateTime(L10nDateTime.FormatMode.DATETIME));
      configuration.setSharedVariable(L10N_TIME_DIRECTIVE, new L10nDateTime(L10nDateTime.FormatMode.TIME));
      configuration.setSharedVariable(L10N_DIRECTIVE_NAME, new L10n());
      configuration.setSharedVariable(ARTIFACT_LINK_DIRECTIVE, new ArtifactLink(notificationHelper));
      configuration.setSharedVariable(USER_LINK_DIRECTIVE, new UserLink());
      configuration.setSharedVariable(VALIDATION_RESULT_CODE, new ValidationResultCode());
   }
}
