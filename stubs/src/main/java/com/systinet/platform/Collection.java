// Stand-in for the host platform's document collection: named documents and sub-collections in memory.
package com.systinet.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Collection {
    private final Map<String, DocumentResource> documents = new ConcurrentHashMap<String, DocumentResource>();
    private final Map<String, Collection> collections = new ConcurrentHashMap<String, Collection>();

    public boolean containsDocument(String name) {
        return documents.containsKey(name);
    }

    public DocumentResource getDocument(String name) throws RepositoryException {
        DocumentResource document = documents.get(name);
        if (document == null) {
            throw new RepositoryException("No document " + name);
        }
        return document;
    }

    public void addDocument(String name, Meta meta, DocumentData data) throws RepositoryException {
        if (documents.containsKey(name)) {
            throw new RepositoryException("Document " + name + " exists");
        }
        documents.put(name, new DocumentResource(meta, data));
    }

    public void purgeDocument(String name) throws RepositoryException {
        if (documents.remove(name) == null) {
            throw new RepositoryException("No document " + name);
        }
    }

    public boolean containsCollection(String name) {
        return collections.containsKey(name);
    }

    public void addCollection(String name) throws RepositoryException {
        if (collections.containsKey(name)) {
            throw new RepositoryException("Collection " + name + " exists");
        }
        collections.put(name, new Collection());
    }

    public Collection getCollection(String name) throws RepositoryException {
        Collection collection = collections.get(name);
        if (collection == null) {
            throw new RepositoryException("No collection " + name);
        }
        return collection;
    }
}
