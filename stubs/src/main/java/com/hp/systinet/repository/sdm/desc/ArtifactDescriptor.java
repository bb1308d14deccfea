// Stand-in for the host platform's artifact type description: the type name and its properties.
package com.hp.systinet.repository.sdm.desc;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ArtifactDescriptor {
    private final String artifactType;
    private final Map<String, PropertyDescriptor> properties = new LinkedHashMap<String, PropertyDescriptor>();

    public ArtifactDescriptor(String artifactType, PropertyDescriptor... properties) {
        this.artifactType = artifactType;
        for (PropertyDescriptor property : properties) {
            this.properties.put(property.getName(), property);
        }
    }

    public String getArtifactType() {
        return artifactType;
    }

    public boolean isPropertyDefined(String name) {
        return properties.containsKey(name);
    }

    public PropertyDescriptor getPropertyDescriptor(String name) {
        return properties.get(name);
    }

    public Collection<PropertyDescriptor> getPropertyDescriptors() {
        return properties.values();
    }
}
