// Stand-in for the host platform's list of taxonomy categories.
package org.systinet.uddi.client.category.v3.struct;

import java.util.ArrayList;

public class CategoryArrayList extends ArrayList<Category> {
    private static final long serialVersionUID = 1L;
}
