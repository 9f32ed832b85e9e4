/*
 * A numeric keypad with digits, a decimal point and backspace, built on the number keyboard base,
 * so it gets the decimal or plain handler from attributes. It lists 12 buttons and sends backspace
 * to onBackspaceClick, while digits and the point go to onKeyClick.
 */
package com.elnolin.lib.ui.widget.keyboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.elnolin.lib.ui.R;

/**
 * 带小数点的数字键盘
 */

public class FIREKeyboardDecimalPadView extends FIREAbstractNumberKeyboardView {

	public FIREKeyboardDecimalPadView(Context context, @Nullable AttributeSet attrs) {
		// Same default style attribute as the other keyboards.
		this(context, attrs, R.attr.FIREKeyboardViewStyle);
	}

	public FIREKeyboardDecimalPadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(VERTICAL);
	}

	@Override protected int getInflate()
	{
		return R.layout.fire_keyboard_decimal_pad_view;
	}

	@Override protected void initButtons()
	{
		// The point key goes through onKeyClick like a digit, so any check on repeated points is
		// left to the handler.
		buttons.clear();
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
		buttons.add((Button)this.findViewById(R.id.btn_point));
		buttons.add((Button) this.findViewById(R.id.btn_backspace));
	}

	@Override public void onClick(View v)
	{
		// Backspace is handled here; a long press on it reaches onLongClick in the base and clears
		// instead.
		if(v.getId() == R.id.btn_backspace){
			inputHandler.onBackspaceClick(v);
		}else {
			super.onClick(v);
		}

	}
}
