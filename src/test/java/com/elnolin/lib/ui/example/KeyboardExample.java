/*
 * Runnable example of the UI library. main runs the nested Run class through JUnitCore, so
 * Robolectric builds PinActivity. Its onCreate lays out a FIREDialogView with a TextView, a
 * number-pad keyboard bound to that TextView and a FIRERoundButton. The test clicks keys by id,
 * prints the typed text and clicks OK, whose listener prints it again. main prints every failure
 * trace and exits with 0 on success and 1 otherwise.
 */
package com.elnolin.lib.ui.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.lib.ui.R;
import com.elnolin.lib.ui.widget.button.FIRERoundButton;
import com.elnolin.lib.ui.widget.dialog.FIREDialogView;
import com.elnolin.lib.ui.widget.keyboard.FIREAbstractKeyboardView;
import com.elnolin.lib.ui.widget.keyboard.FIREKeyboardView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The UI library in use: a screen with the library's theme, a FIREDialogView holding a TextView, a
 * number-pad FIREKeyboardView typing into it and a FIRERoundButton. It presses a few keys and
 * prints the text. Runs under Robolectric:
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.elnolin.lib.ui.example.KeyboardExample
 */
public final class KeyboardExample {

	public static void main(String[] args) {
		// without it Robolectric downloads its ~200 MB instrumented android-all jar
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			// Only set when the caller gave no value with -D, so a command-line choice still wins.
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		Result r = new JUnitCore().run(Run.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** What a library user writes. */
	public static class PinActivity extends Activity {
		TextView pin;
		FIREAbstractKeyboardView keys;
		FIRERoundButton ok;

		@Override protected void onCreate(Bundle savedInstanceState) {
			// The theme must be set before super.onCreate and before any view is created, so the
			// library views resolve their themed attributes.
			setTheme(R.style.Theme_FIRE);
			super.onCreate(savedInstanceState);

			FIREDialogView dialog = new FIREDialogView(this);
			dialog.setOrientation(LinearLayout.VERTICAL);
			pin = new TextView(this);
			pin.setTextSize(24);
			dialog.addView(pin);

			// In a layout file: app:fire_keyboard_type="number_pad" app:fire_keyboard_backgroundType="gray"
			AttributeSet attrs = Robolectric.buildAttributeSet()
					.addAttribute(R.attr.fire_keyboard_type, "number_pad")
					.addAttribute(R.attr.fire_keyboard_backgroundType, "gray").build();
			// The type attribute decides which inner keyboard getKeyboard returns; setInvokeItem
			// then makes its key presses write into pin.
			FIREKeyboardView keyboard = new FIREKeyboardView(this, attrs);
			keys = keyboard.getKeyboard();
			keys.setInvokeItem(pin);
			dialog.addView(keyboard);

			ok = new FIRERoundButton(this);
			ok.setText("OK");
			ok.setBackgroundType(5);
			ok.setOnClickListener(v -> System.out.println("example: OK pressed with \"" + pin.getText() + "\""));
			dialog.addView(ok);

			setContentView(dialog);
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void typeAPin() {
			PinActivity a = Robolectric.buildActivity(PinActivity.class).setup().get();
			// If each digit appends and backspace drops the last character, as KeyboardTest shows,
			// the printed text is "420".
			int[] presses = {R.id.btn_4, R.id.btn_2, R.id.btn_7, R.id.btn_backspace, R.id.btn_0};
			for (int id : presses) {
				a.keys.findViewById(id).performClick();
			}
			System.out.println("example: typed \"" + a.pin.getText() + "\"");
			a.ok.performClick();
		}
	}
}
