// Stand-in for the host platform's choice of artifact properties to load: all, all but relations, or by names.
package com.hp.systinet.repository.structures;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArtifactPartSelector {
    public static final ArtifactPartSelector ALL_PROPERTIES = new ArtifactPartSelector(true);

    public static final ArtifactPartSelector NO_RELATIONS = new ArtifactPartSelector(false);

    private final List<String> names;
    private final boolean relations;

    private ArtifactPartSelector(boolean relations) {
        this.names = null;
        this.relations = relations;
    }

    public ArtifactPartSelector(String... names) {
        this.names = Arrays.asList(names);
        this.relations = true;
    }

    public List<String> evaluatePropertiesNames(ArtifactDescriptor descriptor) {
        if (names != null) {
            return names;
        }
        List<String> result = new ArrayList<String>();
        for (PropertyDescriptor property : descriptor.getPropertyDescriptors()) {
            if (relations || !property.isRelation()) {
                result.add(property.getName());
            }
        }
        return result;
    }
}
