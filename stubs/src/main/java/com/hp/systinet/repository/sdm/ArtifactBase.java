// Stand-in for the host platform's artifact: system fields always loaded, other properties only
// when initialized (set, or loaded by the repository).
package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtifactBase {
    private final ArtifactDescriptor artifactDescriptor;
    private Uuid uuid;
    private Integer revision;
    private String name;
    private String owner;
    private String revisionCreator;
    private String domainId;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public ArtifactBase(ArtifactDescriptor artifactDescriptor) {
        this.artifactDescriptor = artifactDescriptor;
    }

    public ArtifactDescriptor getArtifactDescriptor() {
        return artifactDescriptor;
    }

    public Uuid get_uuid() {
        return uuid;
    }

    public void set_uuid(Uuid uuid) {
        this.uuid = uuid;
    }

    public Integer get_revision() {
        return revision;
    }

    public void set_revision(Integer revision) {
        this.revision = revision;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String get_owner() {
        return owner;
    }

    public void set_owner(String owner) {
        this.owner = owner;
    }

    public String get_revisionCreator() {
        return revisionCreator;
    }

    public void set_revisionCreator(String revisionCreator) {
        this.revisionCreator = revisionCreator;
    }

    public String get_domainId() {
        return domainId;
    }

    public void set_domainId(String domainId) {
        this.domainId = domainId;
    }

    public boolean isPropertyInitialized(String propertyName) {
        return properties.containsKey(propertyName);
    }

    public Object getProperty(String propertyName) {
        if (!isPropertyInitialized(propertyName)) {
            throw new IllegalStateException("Property " + propertyName + " is not loaded");
        }
        return properties.get(propertyName);
    }

    public void setProperty(String propertyName, Object value) {
        if (!artifactDescriptor.isPropertyDefined(propertyName)) {
            throw new IllegalArgumentException("No property " + propertyName + " in " + artifactDescriptor.getArtifactType());
        }
        properties.put(propertyName, value);
    }

    @SuppressWarnings("unchecked")
    public List<String> getMultiStringProperty(String propertyName) {
        return nonNull((List<String>) getProperty(propertyName));
    }

    @SuppressWarnings("unchecked")
    public List<Relation> getMultiRelationProperty(String propertyName) {
        return nonNull((List<Relation>) getProperty(propertyName));
    }

    public Relation getRelationProperty(String propertyName) {
        return (Relation) getProperty(propertyName);
    }

    /** Every loaded relation of this artifact. */
    public List<Relation> getRelations() {
        List<Relation> result = new ArrayList<Relation>();
        for (PropertyDescriptor property : artifactDescriptor.getPropertyDescriptors()) {
            if (property.isRelation() && isPropertyInitialized(property.getName())) {
                if (property.getPropertyCardinality().isMultiple()) {
                    result.addAll(getMultiRelationProperty(property.getName()));
                } else if (getRelationProperty(property.getName()) != null) {
                    result.add(getRelationProperty(property.getName()));
                }
            }
        }
        return result;
    }

    private static <E> List<E> nonNull(List<E> list) {
        return list != null ? list : Collections.<E>emptyList();
    }

    @Override
    public String toString() {
        return artifactDescriptor.getArtifactType() + "[" + uuid + ", " + name + "]";
    }
}
