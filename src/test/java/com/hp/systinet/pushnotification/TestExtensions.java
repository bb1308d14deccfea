/*
 * Declares two pieces the tests plug into the notification module. One is a template mail section
 * that can name a licence feature it requires. The other is a related-data resolver that loads one
 * artifact from the repository by a uuid held in the message context.
 */
package com.hp.systinet.pushnotification;

import com.hp.systinet.license.features.LmFeatures;
import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.ProductFeatureEnforcer;
import com.hp.systinet.pushnotification.api.resolver.related.AbstractRelatedDataResolver;
import com.hp.systinet.pushnotification.impl.mailsection.DefaultTemplateMailSection;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.util.PropertiesUtil;

import java.util.Collection;
import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;

/** Extensions that platform code would add to a notification, as the tests use them. */
public final class TestExtensions {
    private TestExtensions() {
    }

    /** A section only a licensed feature may show. */
    public static class LicensedSection<T> extends DefaultTemplateMailSection<T> implements ProductFeatureEnforcer {
        /**
         * Null until set, for example through bean configuration; getRequiredFeature hands it back
         * unchanged.
         */
        private LmFeatures.LmFeature requiredFeature;

        public LmFeatures.LmFeature getRequiredFeature() {
            return requiredFeature;
        }

        public void setRequiredFeature(LmFeatures.LmFeature requiredFeature) {
            this.requiredFeature = requiredFeature;
        }
    }

    /** Adds the artifact named by the descriptor's message property "test.related" as related data. */
    public static class ProviderResolver extends AbstractRelatedDataResolver<ArtifactBase> {
        /**
         * Filled by Spring only when the resolver is created by a Spring context; otherwise it
         * stays null and resolveRelatedData would throw a NullPointerException once a uuid is
         * given.
         */
        @Autowired
        private RepositoryService repository;

        /**
         * Accepts every data object, so the resolver is consulted for any artifact.
         */
        public boolean accept(ArtifactBase data) {
            return true;
        }

        public Collection<ArtifactBase> resolveRelatedData(MessageContext context) {
            // The cast needs the property to be a String; SendNotificationTest puts the uuid text
            // under this key as a message property of the descriptor.
            String uuid = (String) context.getRuntimeProperty("test.related");
            // No property means no related data, so only the main artifact's recipients are
            // resolved.
            if (uuid == null) {
                return Collections.emptyList();
            }
            // Converts the uuid text and loads the artifact with
            // ArtifactPartSelector.ALL_PROPERTIES, returning it as the single related item.
            return Collections.singletonList(repository.getArtifact(PropertiesUtil.toUuid(uuid), ArtifactPartSelector.ALL_PROPERTIES));
        }
    }
}
