package com.elnolin.eatery.installer.listener;

/**
 * Callback that receives a message and its title.
 */
public interface ResultListener {
    public void onResult(String title, String message);
}
