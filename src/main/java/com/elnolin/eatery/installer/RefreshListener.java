/*
 * A callback that carries an action name and optional arguments.
 */
package com.elnolin.eatery.installer;

/**
 * Called back when the user confirms an action (see DialogUtils.createConfirmDialog).
 */
public interface RefreshListener {

    void onRefresh(String action, Object... params);
}
