/*
 * Checks FIRERoundButton's look. assertLook reads the fill of the background's current
 * GradientDrawable and the current text colour. The tests step through background types set by
 * default, by attribute and by setBackgroundType, then toggle enabled to check alpha and text
 * colour.
 */
package com.elnolin.lib.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;

import com.elnolin.lib.ui.R;
import com.elnolin.lib.ui.widget.button.FIRERoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoundButtonTest {

	private final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_FIRE);

	private void assertLook(FIRERoundButton b, int background, int textColor) {
		// getCurrent returns the drawable for the button's present state, so the colour checked is
		// the one being shown.
		GradientDrawable shape = (GradientDrawable) b.getBackground().getCurrent();
		assertEquals(ctx.getColor(background), shape.getColor().getDefaultColor());
		assertEquals(ctx.getColor(textColor), b.getCurrentTextColor());
	}

	@Test
	public void backgroundTypes() {
		FIRERoundButton b = new FIRERoundButton(ctx);
		assertTrue(b.isClickable());
		// With no attribute the button is clickable and red with white text.
		assertLook(b, R.color.fire_btn_red, R.color.fire_txt_color_white);
		b = new FIRERoundButton(ctx, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.fire_backgroundType, "blue").build());
		assertLook(b, R.color.fire_btn_blue, R.color.fire_txt_color_white);
		// Type 3 keeps the same blue look that the "blue" attribute gave.
		b.setBackgroundType(3);
		assertLook(b, R.color.fire_btn_blue, R.color.fire_txt_color_white);
		b.setBackgroundType(2);
		assertLook(b, R.color.fire_key_white, R.color.fire_txt_color_black);
		b.setBackgroundType(6);
		assertLook(b, R.color.fire_keyboard_bg_transparent, R.color.fire_txt_color_white);
		// Types 2 and 11 give the same white key with black text.
		b.setBackgroundType(11);
		assertLook(b, R.color.fire_key_white, R.color.fire_txt_color_black);
	}

	@Test
	public void disabledIsHalfTransparent() {
		FIRERoundButton b = new FIRERoundButton(ctx);
		b.setEnabled(false);
		// Disabling drops the background alpha to 127 of 255 and enabling restores 255; with the
		// default type the text stays white.
		assertEquals(127, b.getBackground().getAlpha());
		assertEquals(ctx.getColor(R.color.fire_txt_color_white), b.getCurrentTextColor());
		b.setEnabled(true);
		assertEquals(255, b.getBackground().getAlpha());

		b.setBackgroundType(2);
		b.setEnabled(false);
		assertEquals(127, b.getBackground().getAlpha());
		// With type 2 the disabled text turns half-alpha black, and re-enabling brings it back as
		// fire_config_color_black.
		assertEquals(ctx.getColor(R.color.fire_color_black_5alpha), b.getCurrentTextColor());
		b.setEnabled(true);
		assertEquals(ctx.getColor(R.color.fire_config_color_black), b.getCurrentTextColor());
	}
}
