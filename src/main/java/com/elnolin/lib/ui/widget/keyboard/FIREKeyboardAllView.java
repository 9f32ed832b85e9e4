/*
 * A full keyboard with letters, digits, symbol keys and control keys, built on the keyboard base.
 * It supplies its layout and a list of 44 buttons for the base to style and bind. The @, backspace
 * and confirm keys go to their own handler methods, while every other key goes to the base's
 * onKeyClick.
 */
package com.elnolin.lib.ui.widget.keyboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.elnolin.lib.ui.R;

/**
 * 英文键盘
 */

public class FIREKeyboardAllView extends FIREAbstractKeyboardView {

	public FIREKeyboardAllView(Context context, @Nullable AttributeSet attrs) {
		// Uses the shared keyboard style attribute as the default style.
		this(context, attrs, R.attr.FIREKeyboardViewStyle);
	}

	public FIREKeyboardAllView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override protected int getInflate()
	{
		return R.layout.fire_keyboard_all_view;
	}

	/**
	 * 初始化buttons
	 */
	protected void initButtons() {
		// Cleared first so the list holds only this layout's buttons; every id below must name a
		// Button in the layout, because the cast and the base loops do not allow for a missing
		// one.
		buttons.clear();
		buttons.add((Button)this.findViewById(R.id.btn_q));
		buttons.add((Button)this.findViewById(R.id.btn_w));
		buttons.add((Button)this.findViewById(R.id.btn_e));
		buttons.add((Button)this.findViewById(R.id.btn_r));
		buttons.add((Button)this.findViewById(R.id.btn_t));
		buttons.add((Button)this.findViewById(R.id.btn_y));
		buttons.add((Button)this.findViewById(R.id.btn_u));
		buttons.add((Button)this.findViewById(R.id.btn_i));
		buttons.add((Button)this.findViewById(R.id.btn_o));
		buttons.add((Button)this.findViewById(R.id.btn_p));

		buttons.add((Button)this.findViewById(R.id.btn_a));
		buttons.add((Button)this.findViewById(R.id.btn_s));
		buttons.add((Button)this.findViewById(R.id.btn_d));
		buttons.add((Button)this.findViewById(R.id.btn_f));
		buttons.add((Button)this.findViewById(R.id.btn_g));
		buttons.add((Button)this.findViewById(R.id.btn_h));
		buttons.add((Button)this.findViewById(R.id.btn_j));
		buttons.add((Button)this.findViewById(R.id.btn_k));
		buttons.add((Button)this.findViewById(R.id.btn_l));

		buttons.add((Button)this.findViewById(R.id.btn_z));
		buttons.add((Button)this.findViewById(R.id.btn_x));
		buttons.add((Button)this.findViewById(R.id.btn_c));
		buttons.add((Button)this.findViewById(R.id.btn_v));
		buttons.add((Button)this.findViewById(R.id.btn_b));
		buttons.add((Button)this.findViewById(R.id.btn_n));
		buttons.add((Button)this.findViewById(R.id.btn_m));

		buttons.add((Button)this.findViewById(R.id.btn_1));
		buttons.add((Button)this.findViewById(R.id.btn_2));
		buttons.add((Button)this.findViewById(R.id.btn_3));
		buttons.add((Button)this.findViewById(R.id.btn_4));
		buttons.add((Button)this.findViewById(R.id.btn_5));
		buttons.add((Button)this.findViewById(R.id.btn_6));
		buttons.add((Button)this.findViewById(R.id.btn_7));
		buttons.add((Button)this.findViewById(R.id.btn_8));
		buttons.add((Button)this.findViewById(R.id.btn_9));
		buttons.add((Button)this.findViewById(R.id.btn_0));

		// These symbol keys, and clear below, are not intercepted in onClick, so they reach the
		// handler through onKeyClick.
		buttons.add((Button)this.findViewById(R.id.btn_point));
		buttons.add((Button)this.findViewById(R.id.btn_at));
		buttons.add((Button)this.findViewById(R.id.btn_underline));

		buttons.add((Button) this.findViewById(R.id.btn_clear));
		// Backspace also gets a long-click listener from the base, which clears the input.
		buttons.add((Button) this.findViewById(R.id.btn_backspace));
		buttons.add((Button) this.findViewById(R.id.btn_confirm));

		buttons.add((Button) this.findViewById(R.id.btn_slash));
		buttons.add((Button) this.findViewById(R.id.btn_midline));
	}

	@Override public void onClick(View v)
	{
		// Keys with their own action are matched by id; any other id falls through to the base.
		int id = v.getId();
		if (id == R.id.btn_at) {
			inputHandler.onAtClick(v);
		} else if (id == R.id.btn_backspace) {
			inputHandler.onBackspaceClick(v);
		} else if (id == R.id.btn_confirm) {
			inputHandler.onConfirmClick(v);
		} else {
			super.onClick(v);
		}
	}
}
