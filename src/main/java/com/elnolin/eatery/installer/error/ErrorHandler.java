/*
 * Turns a throwable into message text and reports it to a listener.
 */
package com.elnolin.eatery.installer.error;

import com.elnolin.eatery.installer.listener.ResultListener;

public interface ErrorHandler {
	String handleError(Throwable throwable);
	
	void setListener(ResultListener listener);
}
