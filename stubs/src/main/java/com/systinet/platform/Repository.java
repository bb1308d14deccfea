// Stand-in for the host platform's document store: one in-memory tree of collections, opened once.
package com.systinet.platform;

public final class Repository {
    private static Collection root;

    private Repository() {
    }

    public static synchronized void open() {
        if (root == null) {
            root = new Collection();
        }
    }

    static synchronized Collection getRoot() throws RepositoryException {
        if (root == null) {
            throw new RepositoryException("Repository is not open");
        }
        return root;
    }
}
