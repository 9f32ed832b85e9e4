/*
 * Exercises the keyboard widgets: FIREKeyboardView reads attributes to pick one of six inner
 * keyboards and a background. Each inner class also inflates on its own by class name. Every
 * keyboard writes into the shared TextView set as its invoke item, and a KeyboardListener counts
 * onTextChanged and onConfirm calls in changed and confirmed. The typing and decimal tests press
 * keys by id and read the text back, fixing the rules for digit limits, backspace, clear, confirm,
 * decimal points and the maximum value.
 */
package com.elnolin.lib.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.elnolin.lib.ui.R;
import com.elnolin.lib.ui.widget.keyboard.FIREAbstractKeyboardView;
import com.elnolin.lib.ui.widget.keyboard.FIREKeyboardAllView;
import com.elnolin.lib.ui.widget.keyboard.FIREKeyboardDecimalPadView;
import com.elnolin.lib.ui.widget.keyboard.FIREKeyboardNumberABCDView;
import com.elnolin.lib.ui.widget.keyboard.FIREKeyboardNumberAlphabetView;
import com.elnolin.lib.ui.widget.keyboard.FIREKeyboardNumberPadBigView;
import com.elnolin.lib.ui.widget.keyboard.FIREKeyboardNumberPadView;
import com.elnolin.lib.ui.widget.keyboard.FIREKeyboardView;
import com.elnolin.lib.ui.widget.keyboard.KeyboardListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	/**
	 * Kept in the same order as the type names in buildsTheNamedKeyboardWithItsBackground, which
	 * pairs the two by index.
	 */
	private static final Class<?>[] kinds = {FIREKeyboardAllView.class, FIREKeyboardNumberAlphabetView.class,
			FIREKeyboardNumberPadView.class, FIREKeyboardDecimalPadView.class,
			FIREKeyboardNumberPadBigView.class, FIREKeyboardNumberABCDView.class};

	private final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_FIRE);
	private final TextView text = new TextView(ctx);
	/**
	 * Filled by the listener that keyboard() installs; as instance fields they start at zero in
	 * every test.
	 */
	private int changed, confirmed;

	/** A FIREKeyboardView from attribute pairs (id, value), its inner keyboard bound to text. */
	private FIREKeyboardView keyboard(Object... attrs) {
		AttributeSetBuilder b = Robolectric.buildAttributeSet();
		// The arguments must come in id, value pairs.
		for (int i = 0; i < attrs.length; i += 2) {
			b.addAttribute((Integer) attrs[i], (String) attrs[i + 1]);
		}
		FIREKeyboardView v = new FIREKeyboardView(ctx, b.build());
		v.getKeyboard().setInvokeItem(text);
		v.getKeyboard().setKeyboardListener(new KeyboardListener() {
			@Override public void onTextChanged() { changed++; }
			@Override public void onConfirm() { confirmed++; }
		});
		return v;
	}

	private String press(FIREAbstractKeyboardView kb, int... ids) {
		for (int id : ids) {
			kb.findViewById(id).performClick();
		}
		// Only the text after the last press is returned; intermediate states are not checked.
		return text.getText().toString();
	}

	@Test
	public void buildsTheNamedKeyboardWithItsBackground() {
		String[] types = {"all", "number_alphabet", "number_pad", "decimal_pad", "number_pad_big", "number_abcd"};
		int gray = ctx.getColor(R.color.fire_keyboard_bg_gray);
		for (int i = 0; i < types.length; i++) {
			FIREKeyboardView v = keyboard(R.attr.fire_keyboard_type, types[i], R.attr.fire_keyboard_backgroundType, "gray");
			assertEquals(kinds[i], v.getKeyboard().getClass());
			assertEquals(gray, ((ColorDrawable) v.getBackground()).getColor());
			text.setText("");
			assertEquals(types[i], "1", press(v.getKeyboard(), R.id.btn_1));
		}
		// Without a type attribute the all-keys keyboard is built; "transparent" gives a
		// ColorDrawable of colour 0, and with no background attribute there is no background.
		FIREKeyboardView v = keyboard(R.attr.fire_keyboard_backgroundType, "transparent");
		assertEquals(FIREKeyboardAllView.class, v.getKeyboard().getClass());
		assertEquals(0, ((ColorDrawable) v.getBackground()).getColor());
		assertNull(keyboard().getBackground());
	}

	@Test
	public void eachKeyboardInflatesFromALayoutUnderItsOwnName() throws Exception {
		for (Class<?> kind : kinds) {
			// createView instantiates the class by its full name with an empty attribute set, the
			// same path a layout file naming that class takes.
			FIREAbstractKeyboardView kb = (FIREAbstractKeyboardView) LayoutInflater.from(ctx)
					.createView(ctx, kind.getName(), null, Robolectric.buildAttributeSet().build());
			kb.setInvokeItem(text);
			text.setText("");
			assertEquals(kind.getName(), "1", press(kb, R.id.btn_1));
		}
	}

	@Test
	public void typingRules() {
		// With a 4-digit limit, the first press replaces text set from code ("12" becomes "3"). A
		// press once 4 characters are shown starts over with that key, so "3qw_" then e gives "e".
		FIREAbstractKeyboardView kb = keyboard(R.attr.fire_keyboard_input_digits, "4").getKeyboard();
		text.setText("12");
		assertEquals("3", press(kb, R.id.btn_3));
		assertEquals("3qw_", press(kb, R.id.btn_q, R.id.btn_w, R.id.btn_underline));
		assertEquals("e", press(kb, R.id.btn_e));
		assertEquals("e/-", press(kb, R.id.btn_slash, R.id.btn_midline));
		assertEquals("e/", press(kb, R.id.btn_backspace));
		assertEquals("", press(kb, R.id.btn_clear));
		// Nine changes: seven character keys, one backspace and the clear; the backspace on empty
		// text after it counts none.
		assertEquals(9, changed);
		press(kb, R.id.btn_backspace);
		assertEquals(9, changed);

		press(kb, R.id.btn_5, R.id.btn_6);
		changed = 0;
		// A long click on backspace clears the text and reports the click as handled, yet fires no
		// onTextChanged.
		assertTrue(kb.findViewById(R.id.btn_backspace).performLongClick());
		assertEquals("", text.getText().toString());
		assertEquals(0, changed);

		assertEquals("@", press(kb, R.id.btn_at));
		assertEquals(1, changed);
		assertEquals(0, confirmed);
		// Confirm leaves the text unchanged and fires onConfirm once.
		assertEquals("@", press(kb, R.id.btn_confirm));
		assertEquals(1, confirmed);
	}

	@Test
	public void decimalRules() {
		FIREAbstractKeyboardView kb = keyboard(R.attr.fire_keyboard_type, "decimal_pad", R.attr.fire_keyboard_maxVal, "12").getKeyboard();
		text.setText("7");
		// A point on text set from code replaces it with "0."; a second point is ignored, so "0.5"
		// follows.
		assertEquals("0.", press(kb, R.id.btn_point));
		assertEquals("0.5", press(kb, R.id.btn_point, R.id.btn_5));
		text.setText("");
		assertEquals("0.", press(kb, R.id.btn_point));
		text.setText("");
		// With maxVal 12, pressing 3 after 1 would make 13, so the 3 is dropped.
		assertEquals("1", press(kb, R.id.btn_1, R.id.btn_3));
		// "12" and "12." stay within 12, but 12.5 does not, so the 5 is dropped.
		assertEquals("12.", press(kb, R.id.btn_2, R.id.btn_point, R.id.btn_5));
		// 12.0 equals the maximum and is accepted.
		assertEquals("12.0", press(kb, R.id.btn_0));
	}
}
