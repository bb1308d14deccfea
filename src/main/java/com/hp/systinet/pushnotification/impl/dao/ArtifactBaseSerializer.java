/*
 * Converts repository artifacts to and from strings. serialize writes the artifact's UUID as text.
 * deserialize turns that text back into a UUID and loads the artifact, with all its properties,
 * from the repository service. A shared static instance is exposed along with the bean name.
 */
package com.hp.systinet.pushnotification.impl.dao;

import com.hp.systinet.pushnotification.api.dao.Serializer;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.util.PropertiesUtil;
import com.hp.systinet.spring.BeanFactoryHelper;

public class ArtifactBaseSerializer implements Serializer<ArtifactBase> {
    public static final String BEAN_NAME = "sc-push-notification.artifactBaseSerializer";

    public static final ArtifactBaseSerializer serializer = new ArtifactBaseSerializer();

    public static ArtifactBaseSerializer getInstance() {
        return serializer;
    }

    public String getBeanName() {
        return BEAN_NAME;
    }

    public String serialize(ArtifactBase data) {
        return data.get_uuid().toString();
    }

    public ArtifactBase deserialize(String serialized) {
        // The repository service is fetched from the Spring context on every call instead of being
        // kept in a field.
        RepositoryService repository = (RepositoryService) BeanFactoryHelper.getBean("repository.RepositoryService");
        return repository.getArtifact(PropertiesUtil.toUuid(serialized), ArtifactPartSelector.ALL_PROPERTIES);
    }
}
