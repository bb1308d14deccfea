// Stand-in for the host platform's document store session.
package com.systinet.platform;

public class Session {
    public Collection getRootCollection() throws RepositoryException {
        return Repository.getRoot();
    }
}
