// Stand-in for the host platform's taxonomy service: root categories kept in memory by tModel key.
package com.systinet.platform.taxonomy;

import com.systinet.platform.RepositoryException;
import com.systinet.platform.Session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.systinet.uddi.client.category.v3.struct.Category;

public final class TaxonomyApi {
    private static final Map<String, Category> TAXONOMIES = new ConcurrentHashMap<String, Category>();

    private TaxonomyApi() {
    }

    public static TaxonomyApi getInstance(Session session) {
        return new TaxonomyApi();
    }

    /** The host's part registers a taxonomy here. */
    public static void putTaxonomy(String tModelKey, Category root) {
        TAXONOMIES.put(tModelKey, root);
    }

    public Category getRootCategory(String tModelKey) throws RepositoryException {
        Category root = TAXONOMIES.get(tModelKey);
        if (root == null) {
            throw new RepositoryException("No taxonomy " + tModelKey);
        }
        return root;
    }
}
