/*
 * A mutable, app-wide build flavor that other classes read.
 */
package com.elnolin.eatery.installer;

/**
 * Build flavor of the app; "vendor" restricts the shop codes AppSettingView accepts.
 */
public class ProjectConfig {

    public static String flavor = "standard";
}
