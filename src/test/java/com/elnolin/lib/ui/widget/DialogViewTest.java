/*
 * Measures a FIREDialogView holding one child under several width specs, pinning how it clamps its
 * width between the themed minimum and maximum dimensions. A second test draws it once to check
 * the order of its DecorationListener callbacks.
 */
package com.elnolin.lib.ui.widget;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;

import com.elnolin.lib.ui.R;
import com.elnolin.lib.ui.widget.dialog.FIREDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogViewTest {

	private final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_FIRE);
	private final FIREDialogView dialog = new FIREDialogView(ctx);
	private final View child = new View(ctx);

	/**
	 * Gives the child a width of childWidth and a height of 10 px, then measures the dialog with
	 * the given width spec and an unbounded height.
	 */
	private int width(int childWidth, int spec) {
		child.setLayoutParams(new LinearLayout.LayoutParams(childWidth, 10));
		dialog.measure(spec, makeMeasureSpec(0, UNSPECIFIED));
		return dialog.getMeasuredWidth();
	}

	@Test
	public void clampsWidth() {
		int min = ctx.getResources().getDimensionPixelSize(R.dimen.fire_dialog_min_width);
		int max = ctx.getResources().getDimensionPixelSize(R.dimen.fire_dialog_max_width);
		dialog.addView(child);
		// A 50 px child under AT_MOST 2000 grows to min and a 5000 px one is cut to max. AT_MOST
		// min leaves the child's 50, EXACTLY 2000 is still capped at max, EXACTLY 100 is still
		// raised to min, and UNSPECIFIED keeps 50.
		assertEquals(min, width(50, makeMeasureSpec(2000, AT_MOST)));
		assertEquals(max, width(5000, makeMeasureSpec(2000, AT_MOST)));
		assertEquals(50, width(50, makeMeasureSpec(min, AT_MOST)));
		assertEquals(max, width(50, makeMeasureSpec(2000, EXACTLY)));
		assertEquals(min, width(50, makeMeasureSpec(100, EXACTLY)));
		assertEquals(50, width(50, makeMeasureSpec(0, UNSPECIFIED)));

		// With min 300 above max 200 neither bound is applied, so EXACTLY 100 comes back as 100.
		dialog.setMinWidth(300);
		dialog.setMaxWidth(200);
		assertEquals(100, width(50, makeMeasureSpec(100, EXACTLY)));
	}

	@Test
	public void drawCallsDecorationListener() {
		final StringBuilder calls = new StringBuilder();
		dialog.addView(child, 5, 5);
		dialog.setOnDecorationListener(new FIREDialogView.DecorationListener() {
			@Override public void drawAfterChildren(Canvas canvas, FIREDialogView v) { calls.append("after;"); }
			@Override public void drawOverlay(Canvas canvas, FIREDialogView v) { calls.append("overlay;"); }
		});
		// Measure and layout give the dialog its size first; the expected string shows drawOverlay
		// running before drawAfterChildren in one draw pass.
		dialog.measure(makeMeasureSpec(400, EXACTLY), makeMeasureSpec(100, EXACTLY));
		dialog.layout(0, 0, 400, 100);
		dialog.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
		assertEquals("overlay;after;", calls.toString());
	}
}
