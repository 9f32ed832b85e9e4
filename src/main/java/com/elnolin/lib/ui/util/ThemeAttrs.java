/*
 * Looks up theme attribute values, reading each TypedArray once and then releasing it.
 */
package com.elnolin.lib.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Reads values the current theme gives to attributes.
 */
public final class ThemeAttrs {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private ThemeAttrs() {
	}

	/**
	 * The Drawable the theme gives attr, or null when the theme sets none.
	 */
	public static Drawable resolveDrawableAttr(Context context, int attr) {
		// A one-element array, so the value sits at index 0.
		TypedArray a = context.obtainStyledAttributes(new int[] { attr });
		try {
			return a.getDrawable(0);
		} finally {
			// recycle runs in finally, after the return value is read, so the array is released
			// even when reading throws.
			a.recycle();
		}
	}

	/**
	 * The size the theme gives attr, in pixels; 0 when the theme sets none.
	 */
	public static int resolveDimensionAttr(Context context, int attr) {
		TypedArray a = context.obtainStyledAttributes(new int[] { attr });
		try {
			return a.getDimensionPixelSize(0, 0);
		} finally {
			a.recycle();
		}
	}
}
