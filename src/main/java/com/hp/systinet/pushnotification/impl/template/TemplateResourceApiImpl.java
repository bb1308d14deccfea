/*
 * Looks up template bundles by asking each TemplateLoader bean in the application context in turn,
 * in ascending order of getOrder. The loader list is filled once in afterPropertiesSet, which
 * relies on setApplicationContext having run first, as Spring does for aware beans before
 * initialization.
 */
package com.hp.systinet.pushnotification.impl.template;

import com.hp.systinet.pushnotification.api.template.TemplateLoader;
import com.hp.systinet.pushnotification.api.template.TemplateResource;
import com.hp.systinet.pushnotification.api.template.TemplateResourceApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Implementation of {@link TemplateResourceApi}.
 */
public class TemplateResourceApiImpl implements TemplateResourceApi, InitializingBean, ApplicationContextAware {

   /**
    * List of registered {@link TemplateLoader}s.
    */
   private final List<TemplateLoader> templateLoaders = new ArrayList<TemplateLoader>();

   /**
    * Application context of parent application
    */
   private ApplicationContext applicationContext;

   /*
    * ------------- Api tier -------------
    */

   /**
    * {@inheritDoc}
    */
   public TemplateResource getTemplateBundle(final String templateId) {
      Validate.notNull(templateId);

      TemplateResource result = null;

      // The first non-null bundle wins and later loaders are not asked; if every loader returns
      // null, so does this method.
      for (TemplateLoader templateLoader : templateLoaders) {
         result = templateLoader.getTemplate(templateId);
         if (result != null) {
            break;
         }
      }

      return result;
   }

   /*
    * ------------ Spring tier ----------
    */

   public void afterPropertiesSet() throws Exception {
      // retrieve all TemplateLoader implementations and sort by their order attribute
      final Map<String, TemplateLoader> templateLoaderMap = applicationContext.getBeansOfType(TemplateLoader.class);
      // Loaders are added, not replaced, so a second call would list each one twice.
      templateLoaders.addAll(templateLoaderMap.values());
      // The sort is stable, so loaders with equal order keep the order in which the bean map
      // returns them.
      Collections.sort(templateLoaders, new OrderComparator());
   }

   public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
      this.applicationContext = applicationContext;
   }

   /*
    * ----------- Helper classes ---------------
    */

   /**
    * Helper class used for sorting of TemplateLoader implementations.
    */
   private static class OrderComparator implements Comparator<TemplateLoader> {

      public int compare(final TemplateLoader my, final TemplateLoader other) {
         // Integer.compare avoids the overflow that a subtraction could hit with extreme order
         // values.
         return Integer.compare(my.getOrder(), other.getOrder());
      }
   }
}
