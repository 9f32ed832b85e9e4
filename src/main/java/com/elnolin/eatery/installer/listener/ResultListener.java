package com.elnolin.eatery.installer.listener;

/**
 * Callback that receives one result as a key and value pair.
 */
public interface ResultListener {
    public void onResult(String key, String value);
}
