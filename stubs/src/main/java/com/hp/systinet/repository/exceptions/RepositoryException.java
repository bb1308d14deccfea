// Stand-in for the host platform's unchecked repository failure.
package com.hp.systinet.repository.exceptions;

public class RepositoryException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RepositoryException(String message) {
        super(message);
    }
}
