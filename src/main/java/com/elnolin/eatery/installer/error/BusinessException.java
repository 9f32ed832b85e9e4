/*
 * Unchecked exception whose message the translator passes through unchanged as the error text.
 */
package com.elnolin.eatery.installer.error;

public class BusinessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BusinessException() {
	    super();
	}
	
	public BusinessException(String message) {
	    super(message);
	}
}
