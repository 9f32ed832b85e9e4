/*
 * Drops repeated taps across the whole app, using one shared timestamp guarded by the class lock.
 */
package com.elnolin.eatery.installer.util;

/**
 * Drops repeated taps.
 */
public class ClickGuard {

    private static final long MIN_INTERVAL = 1000;
    private static long lastClickTime;

    /**
     * True when the previous tap was less than a second ago.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_INTERVAL;
        // The timestamp is updated even for a rejected tap, so tapping every half second keeps
        // being rejected.
        lastClickTime = now;
        return fast;
    }
}
