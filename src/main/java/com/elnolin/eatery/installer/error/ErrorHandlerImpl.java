/*
 * Translates a throwable through the shared ExceptionTranslator, hands the text to the listener,
 * and returns the same text to the caller.
 */
package com.elnolin.eatery.installer.error;

import com.elnolin.eatery.installer.listener.ResultListener;

public class ErrorHandlerImpl implements ErrorHandler{
	
	/**
	 * Optional; while it is null, errors are still translated and returned but reported to no one.
	 */
	private ResultListener listener;
	
	@Override
    public String handleError(Throwable throwable) {
        String message = ExceptionTranslator.getInstance().translate(throwable);
        report(message);
        return message;
    }
	
	private void report(String message) {
	    if(listener != null) {
	        // The first argument is always empty; only the message carries the error.
	        listener.onResult("", message);
	    }
	}

    @Override
    public void setListener(ResultListener listener) {
        this.listener = listener;
        
    }
}
