package com.hp.systinet.pushnotification.impl.template;

import freemarker.template.ObjectWrapper;
import freemarker.template.TemplateHashModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This hash model is used to delegate values in {@link java.util.Map} usable in expressions
 * within FreeMarker templates. The values can be represented by scalars, Lists and instances of {@link Map}
 */
public class DelegatingTemplateHashModel implements TemplateHashModel {

   protected final Log log = LogFactory.getLog(getClass());

   private final Map map;

   private final ObjectWrapper objectWrapper;

   /**
    * Holds the given map itself, so later changes to it are visible to templates.
    */
   public DelegatingTemplateHashModel(final Map notificationContext) {
      this.map = notificationContext;
      this.objectWrapper = ObjectWrapper.DEFAULT_WRAPPER;
   }

   public TemplateModel get(final String key) throws TemplateModelException {
      if (log.isDebugEnabled()) {
         log.debug("Resolving key [" + key + "]");
      }

      // Each lookup wraps afresh with FreeMarker's default wrapper; absent keys reach the wrapper
      // as null.
      return objectWrapper.wrap(map.get(key));
   }

   /**
    * Emptiness comes straight from the map.
    */
   public boolean isEmpty() throws TemplateModelException {
      return map.isEmpty();
   }
}
