/*
 * A Button whose background drawable and text color are picked from a small set of numbered
 * styles, and whose text and side icon are drawn as one centered group. Construction reads the
 * style number from attributes and applies it through setBackgroundType. It then reads the
 * compound drawables once and sets left or right gravity, and onDraw later shifts the canvas so
 * the text and icon sit in the middle. setEnabled dims the background and, for style 2 only, swaps
 * the text color, using the backgroundType that setBackgroundType stored.
 */
package com.elnolin.lib.ui.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.elnolin.lib.ui.R;
import com.elnolin.lib.ui.util.ThemeAttrs;

public class FIRERoundButton extends Button {

	/**
	 * Last style number passed to setBackgroundType; setEnabled reads it to decide whether to
	 * change the text color.
	 */
	private int							backgroundType	= 0;
	/**
	 * Left, top, right and bottom drawables, read once in initAttributes; onDraw uses only index 0
	 * (left) and index 2 (right).
	 */
	private Drawable[]					compoundDrawables;

	public FIRERoundButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs, defStyleAttr);
	}

	public FIRERoundButton(Context context)
	{
		// Both shorter constructors pass the library's default style attribute, so theme defaults
		// apply when no attributes are given.
		this(context, null, R.attr.FIRERoundButtonStyle);
	}

	public FIRERoundButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.attr.FIRERoundButtonStyle);
	}

	private void initAttributes(Context context, AttributeSet attrs, int def)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FIRERoundButton, def, 0);
		// Falls back to the field's current value, 0, when the attribute is absent.
		setBackgroundType(a.getColor(R.styleable.FIRERoundButton_fire_backgroundType, backgroundType));
		a.recycle();

		compoundDrawables = getCompoundDrawables();
		if (compoundDrawables != null) {
			if (compoundDrawables[0] != null) {
				// Index 0 is the left drawable: content is pinned to the left so onDraw can shift
				// it right by a computed amount.
				setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			}
			// Index 2 is the right drawable; when both sides are set, this call runs second and
			// right gravity wins.
			if (compoundDrawables[2] != null) {
				setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			}
		}
	}

	public void setBackgroundType(int backgroundType)
	{
		// Values other than 0, 2, 5, 6 and 11 leave the background and text color unchanged, but
		// they are still stored below.
		switch (backgroundType) {
		case 0:
			setBackgroundDrawable(ThemeAttrs.resolveDrawableAttr(getContext(),
					R.attr.fire_round_btn_background_type_red));
			setTextColor(getResources().getColor(R.color.fire_txt_color_white));
			break;
		case 2:
			setBackgroundDrawable(ThemeAttrs.resolveDrawableAttr(getContext(),
					R.attr.fire_round_btn_background_type_white));
			setTextColor(getResources().getColor(R.color.fire_txt_color_black));
			break;
		case 5:
			setBackgroundDrawable(ThemeAttrs.resolveDrawableAttr(getContext(),
					R.attr.fire_round_btn_background_type_blue));
			setTextColor(getResources().getColor(R.color.fire_txt_color_white));
			break;
		case 6:
			setBackgroundDrawable(ThemeAttrs.resolveDrawableAttr(getContext(),
					R.attr.fire_round_btn_background_type_transparent));
			setTextColor(getResources().getColor(R.color.fire_txt_color_white));
			break;
		case 11:
			setBackgroundDrawable(ThemeAttrs.resolveDrawableAttr(getContext(),
					R.attr.fire_keyboard_item_type_button_white));
			setTextColor(getResources().getColor(R.color.fire_txt_color_black));
			break;

		}
		this.backgroundType = backgroundType;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (compoundDrawables != null) {
			// With a left icon the content starts at the left edge, so the canvas moves right by
			// half the spare width; with a right icon it moves left by the same amount.
			translateCanvasForDrawable(canvas, compoundDrawables[0], true);
			translateCanvasForDrawable(canvas, compoundDrawables[2], false);
		}
		super.onDraw(canvas);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (enabled) {
			// mutate() keeps the alpha change on this button's drawable rather than on constant
			// state shared with other users of the same theme drawable.
			getBackground().mutate().setAlpha(255);
			if (backgroundType == 2)
				setTextColor(getResources().getColor(R.color.fire_config_color_black));
		}
		else {
			// 127 is about half of 255 and gives the disabled look.
			getBackground().mutate().setAlpha(127);
			if (backgroundType == 2) 
				setTextColor(getResources().getColor(R.color.fire_color_black_5alpha));
		}

	}

	private void translateCanvasForDrawable(Canvas canvas, Drawable drawable, boolean translateLeft)
	{
		if (drawable != null) {
			// Sums the text width, the gap to the icon, the icon width and the horizontal padding.
			// For example, text 100 + gap 10 + icon 40 + padding 20 + 20 = 190 in a button 300
			// wide gives a shift of (300 - 190) / 2 = 55.
			float contentWidth = getPaint().measureText(this.getText().toString()) + this.getCompoundDrawablePadding()
					+ drawable.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
			float translateDistance = (getWidth() - contentWidth) / 2;
			canvas.translate(translateLeft ? translateDistance : -translateDistance, 0);
		}
	}
}
