package com.hp.systinet.pushnotification.impl.template.extensions;

import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.resolver.property.AbstractPropertyResolver;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.SdmUiLabelResolver;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateHashModel;
import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Each artifact in SDM has defined 'uiLabel' relation. This resolver is responsible for resolving local
 * artifact SDM name in template. Template then looks like this:
 *   <pre>The service was deleted by ${sdmUiLabel['HPServer']}</pre>
 * This template will be translated into:
 *   <pre>The service was deleted by HP Server</pre>.
 */
public class SdmUiLabelPropertyResolver extends AbstractPropertyResolver<ArtifactBase> {

    /**
     * Set through setLabelResolver. It must be set before any template lookup, because exec and
     * get both call it.
     */
    private SdmUiLabelResolver labelResolver;

    private SdmNamesMap map = new SdmNamesMap();

    /**
     * The same map serves every context because it keeps no per-message state.
     */
    public SdmNamesMap getSdmName(MessageContext context) {
        return map;
    }

    /**
     * Supports both hash access, ${sdmUiLabel['X']}, and method-call syntax, and both resolve
     * through the same label resolver.
     */
    public class SdmNamesMap implements TemplateMethodModel, TemplateHashModel {

        public Object exec(List args) throws TemplateModelException {
            // Only the first argument is used. An empty argument list throws
            // IndexOutOfBoundsException.
            Object uiLabel = args.get(0);
            return labelResolver.getArtifactLabel((String)uiLabel).getString();
        }

        public TemplateModel get(String relationName) throws TemplateModelException {
           return new SimpleScalar(labelResolver.getArtifactLabel(relationName).getString());
        }

        /**
         * Always non-empty, because labels are resolved on demand rather than stored.
         */
        public boolean isEmpty() throws TemplateModelException {
            return false;
        }
    }

    public void setLabelResolver(SdmUiLabelResolver labelResolver) {
        this.labelResolver = labelResolver;
    }
}
