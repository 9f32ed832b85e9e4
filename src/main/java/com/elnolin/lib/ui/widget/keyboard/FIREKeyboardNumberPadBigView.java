/*
 * Provides a vertical numeric keypad with digits 0 to 9, clear and backspace, built on
 * FIREAbstractNumberKeyboardView. getInflate names the large-pad layout, and initButtons fills the
 * parent's shared buttons list from it. There is no confirm key. Backspace is sent straight to the
 * parent's inputHandler, and every other key is passed to the parent's onClick.
 */
package com.elnolin.lib.ui.widget.keyboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.elnolin.lib.ui.R;

/**
 * 数字键盘
 */
public class FIREKeyboardNumberPadBigView extends FIREAbstractNumberKeyboardView {

    public FIREKeyboardNumberPadBigView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.FIREKeyboardViewStyle);
    }

    public FIREKeyboardNumberPadBigView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Key rows stack from top to bottom.
        setOrientation(VERTICAL);
    }

    @Override
    protected int getInflate() {
        return R.layout.fire_keyboard_number_pad_big_view;
    }

    @Override
    protected void initButtons() {
        // Clearing first stops a repeated call from adding each key twice.
        buttons.clear();
        buttons.add((Button) findViewById(R.id.btn_1));
        buttons.add((Button) findViewById(R.id.btn_2));
        buttons.add((Button) findViewById(R.id.btn_3));
        buttons.add((Button) findViewById(R.id.btn_4));
        buttons.add((Button) findViewById(R.id.btn_5));
        buttons.add((Button) findViewById(R.id.btn_6));
        buttons.add((Button) findViewById(R.id.btn_7));
        buttons.add((Button) findViewById(R.id.btn_8));
        buttons.add((Button) findViewById(R.id.btn_9));
        buttons.add((Button) findViewById(R.id.btn_0));

        // The layout must contain both ids, because a missing id would add a null entry to the
        // list.
        buttons.add((Button) findViewById(R.id.btn_clear));
        buttons.add((Button) findViewById(R.id.btn_backspace));
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only backspace bypasses the parent. Digits and clear go through super.onClick.
        if (vId == R.id.btn_backspace) {
            inputHandler.onBackspaceClick(v);
        } else {
            super.onClick(v);
        }
    }

}
