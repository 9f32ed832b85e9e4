/*
 * Provides a vertical keyboard holding letter keys, digit keys and clear, backspace and confirm
 * keys, built on FIREAbstractKeyboardView. It overrides two hooks of that parent: getInflate names
 * the layout, and initButtons fills the parent's shared buttons list from views in that layout.
 * Clicks on backspace and confirm go straight to the parent's inputHandler. Every other key,
 * including clear, is passed up to the parent's onClick.
 */
package com.elnolin.lib.ui.widget.keyboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.elnolin.lib.ui.R;

/**
 * 带字母的键盘
 */
public class FIREKeyboardNumberAlphabetView extends FIREAbstractKeyboardView {

    /**
     * Delegates with R.attr.FIREKeyboardViewStyle as the default style attribute, so a theme-level
     * keyboard style applies when the view is built from XML without an explicit style.
     */
    public FIREKeyboardNumberAlphabetView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.FIREKeyboardViewStyle);
    }

    public FIREKeyboardNumberAlphabetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Key rows stack from top to bottom.
        setOrientation(VERTICAL);
    }

    @Override
    protected int getInflate() {
        // Each id looked up in initButtons must exist in this layout, because findViewById returns
        // null for a missing id and that null would be cast and stored in the list.
        return R.layout.fire_keyboard_number_alphabet_view;
    }

    @Override
    protected void initButtons() {
        // Clearing first means a repeated call rebuilds the list instead of adding every key a
        // second time.
        buttons.clear();
        // Letters are added row by row in the order of a QWERTY layout: Q to P, then A to L, then
        // Z to M.
        buttons.add((Button) findViewById(R.id.btn_q));
        buttons.add((Button) findViewById(R.id.btn_w));
        buttons.add((Button) findViewById(R.id.btn_e));
        buttons.add((Button) findViewById(R.id.btn_r));
        buttons.add((Button) findViewById(R.id.btn_t));
        buttons.add((Button) findViewById(R.id.btn_y));
        buttons.add((Button) findViewById(R.id.btn_u));
        buttons.add((Button) findViewById(R.id.btn_i));
        buttons.add((Button) findViewById(R.id.btn_o));
        buttons.add((Button) findViewById(R.id.btn_p));
        buttons.add((Button) findViewById(R.id.btn_a));
        buttons.add((Button) findViewById(R.id.btn_s));
        buttons.add((Button) findViewById(R.id.btn_d));
        buttons.add((Button) findViewById(R.id.btn_f));
        buttons.add((Button) findViewById(R.id.btn_g));
        buttons.add((Button) findViewById(R.id.btn_h));
        buttons.add((Button) findViewById(R.id.btn_j));
        buttons.add((Button) findViewById(R.id.btn_k));
        buttons.add((Button) findViewById(R.id.btn_l));
        buttons.add((Button) findViewById(R.id.btn_z));
        buttons.add((Button) findViewById(R.id.btn_x));
        buttons.add((Button) findViewById(R.id.btn_c));
        buttons.add((Button) findViewById(R.id.btn_v));
        buttons.add((Button) findViewById(R.id.btn_b));
        buttons.add((Button) findViewById(R.id.btn_n));
        buttons.add((Button) findViewById(R.id.btn_m));
        // Digits follow the letters, running 1 to 9 and then 0, as on a phone-style keypad row.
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
        // Clear is kept in the list with the other keys but has no branch in onClick here, so its
        // click reaches the parent's onClick.
        buttons.add((Button) findViewById(R.id.btn_clear));
        buttons.add((Button) findViewById(R.id.btn_backspace));
        buttons.add((Button) findViewById(R.id.btn_confirm));
    }

    @Override
    public void onClick(View v) {
        // Backspace and confirm are matched by view id, not by tag, and never reach the parent's
        // onClick.
        int vId = v.getId();
        if (vId == R.id.btn_backspace) {
            inputHandler.onBackspaceClick(v);
        } else if (vId == R.id.btn_confirm) {
            inputHandler.onConfirmClick(v);
        } else {
            // Letter, digit and clear keys all take this path.
            super.onClick(v);
        }

    }
}
