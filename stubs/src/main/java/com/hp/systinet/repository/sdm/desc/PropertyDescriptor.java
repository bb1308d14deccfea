// Stand-in for the host platform's property description: name, cardinality, and whether it holds relations.
package com.hp.systinet.repository.sdm.desc;

public class PropertyDescriptor {
    private final String name;
    private final PropertyCardinality propertyCardinality;
    private final boolean relation;

    public PropertyDescriptor(String name, PropertyCardinality propertyCardinality, boolean relation) {
        this.name = name;
        this.propertyCardinality = propertyCardinality;
        this.relation = relation;
    }

    public String getName() {
        return name;
    }

    public PropertyCardinality getPropertyCardinality() {
        return propertyCardinality;
    }

    public boolean isRelation() {
        return relation;
    }
}
