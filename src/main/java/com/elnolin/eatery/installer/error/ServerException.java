/*
 * Unchecked exception; the translator has no branch for it, so its own message is used.
 */
package com.elnolin.eatery.installer.error;

public class ServerException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ServerException() {
        super();
    }
    
    public ServerException(String message) {
        super(message);
    }
}
