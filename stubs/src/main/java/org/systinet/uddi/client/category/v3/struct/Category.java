// Stand-in for the host platform's taxonomy category: its value and its sub-categories.
package org.systinet.uddi.client.category.v3.struct;

import org.systinet.uddi.client.v3.struct.KeyedReference;

public class Category {
    private final KeyedReference keyedReference;
    private final CategoryArrayList categoryArrayList = new CategoryArrayList();

    public Category(KeyedReference keyedReference) {
        this.keyedReference = keyedReference;
    }

    public KeyedReference getKeyedReference() {
        return keyedReference;
    }

    public CategoryArrayList getCategoryArrayList() {
        return categoryArrayList;
    }
}
