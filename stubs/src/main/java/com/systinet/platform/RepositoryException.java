// Stand-in for the host platform's checked document store failure.
package com.systinet.platform;

public class RepositoryException extends Exception {
    private static final long serialVersionUID = 1L;

    public RepositoryException(String message) {
        super(message);
    }
}
