/*
 * A keypad with the letters A to D, the digits, clear and backspace, built directly on the
 * keyboard base, so it uses the plain KeyboardInputHandler the base creates. It lists 16 buttons
 * and routes backspace to onBackspaceClick and every other key through onKeyClick.
 */
package com.elnolin.lib.ui.widget.keyboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.elnolin.lib.ui.R;

/**
 * 只有数字和ABCD字母的键盘
 */

public class FIREKeyboardNumberABCDView extends FIREAbstractKeyboardView {

	public FIREKeyboardNumberABCDView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, R.attr.FIREKeyboardViewStyle);
	}

	public FIREKeyboardNumberABCDView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(VERTICAL);
	}

	@Override protected int getInflate()
	{
		return R.layout.fire_keyboard_number_abcd_view;
	}

	@Override protected void initButtons()
	{
		// Every id must resolve to a Button in the inflated layout, because the base styles and
		// binds each entry without null checks.
		buttons.clear();

		buttons.add((Button)findViewById(R.id.btn_a));
		buttons.add((Button)findViewById(R.id.btn_b));
		buttons.add((Button)findViewById(R.id.btn_c));
		buttons.add((Button)findViewById(R.id.btn_d));

		buttons.add((Button)findViewById(R.id.btn_1));
		buttons.add((Button)findViewById(R.id.btn_2));
		buttons.add((Button)findViewById(R.id.btn_3));

		buttons.add((Button)findViewById(R.id.btn_4));
		buttons.add((Button)findViewById(R.id.btn_5));
		buttons.add((Button)findViewById(R.id.btn_6));

		buttons.add((Button)findViewById(R.id.btn_7));
		buttons.add((Button)findViewById(R.id.btn_8));
		buttons.add((Button)findViewById(R.id.btn_9));
		buttons.add((Button)findViewById(R.id.btn_0));

		// Clear is not intercepted in onClick, so it reaches the handler as an ordinary key
		// through onKeyClick.
		buttons.add((Button)findViewById(R.id.btn_clear));
		buttons.add((Button)findViewById(R.id.btn_backspace));
	}

	@Override public void onClick(View v)
	{
		// Only backspace gets its own handler method; long-pressing it clears through the base's
		// onLongClick.
		if(v.getId() == R.id.btn_backspace){
			inputHandler.onBackspaceClick(v);
		}else {
			super.onClick(v);
		}

	}

}
