/*
 * Extends the keyboard base with a choice between a checking DecimalInputHandler and a plain
 * KeyboardInputHandler, made from the fire_keyboard_input_check attribute. It also adds a maximum
 * value that only the decimal handler accepts.
 */
package com.elnolin.lib.ui.widget.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnolin.lib.ui.R;
import com.elnolin.lib.ui.widget.keyboard.input.DecimalInputHandler;
import com.elnolin.lib.ui.widget.keyboard.input.KeyboardInputHandler;

/**
 * 数字键盘
 */

public abstract class FIREAbstractNumberKeyboardView
		extends  FIREAbstractKeyboardView{

	public FIREAbstractNumberKeyboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Runs after the base constructor has already inflated the layout and bound the keys.
		setOrientation(VERTICAL);
	}

	@Override protected void setTypedArray(TypedArray ta)
	{
		// maxVal is read only when the decimal handler was chosen; the value passed on defaults to
		// -1.
		if(inputHandler instanceof DecimalInputHandler){
			setMax(ta.getInt(R.styleable.FIREKeyboardView_fire_keyboard_maxVal, -1));
		}

	}

	@Override
	protected void createInputHandler(TypedArray ta) {
		// Defaults to true, so a keyboard without this attribute gets the decimal handler.
		boolean isCheck = ta.getBoolean(R.styleable.FIREKeyboardView_fire_keyboard_input_check, true);
		if(isCheck){
			inputHandler = new DecimalInputHandler();
		}else {
			inputHandler = new KeyboardInputHandler();
		}
	}

	/**
	 * Casts the handler, so calling this when input_check was false throws ClassCastException.
	 */
	public void setMax(int max) {
		((DecimalInputHandler)inputHandler).setMaxValue(max);
	}

}
