/*
 * Builds one concrete keyboard during construction, chosen by the fire_keyboard_type attribute,
 * and adds it as a child of this LinearLayout. While reading the same attributes, it applies a
 * background chosen by fire_keyboard_backgroundType. Callers reach the inner keyboard through
 * getKeyboard.
 */
package com.elnolin.lib.ui.widget.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elnolin.lib.ui.R;
import com.elnolin.lib.ui.util.ThemeAttrs;

/**
 * 根据类型创建并包装对应的虚拟键盘
 */
public class FIREKeyboardView extends LinearLayout {

    /**
     * Set once in the constructor and not replaced afterwards.
     */
    private FIREAbstractKeyboardView keyboard;

    public FIREKeyboardView(Context context) {
        this(context, null);
    }

    public FIREKeyboardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.FIREKeyboardViewStyle);
    }

    public FIREKeyboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initKeyboard(context, attrs, defStyleAttr);
    }

    private void initKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        // The same attrs and defStyleAttr are also passed to the inner keyboard, so it reads the
        // same XML and theme style as this wrapper.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FIREKeyboardView, defStyleAttr, 0);
        int count = a.getIndexCount();

        // An unset type reads as 0, which gives FIREKeyboardAllView. For example, type 2 builds
        // FIREKeyboardNumberPadView and type 4 builds the large pad.
        int type = a.getInt(R.styleable.FIREKeyboardView_fire_keyboard_type, 0);
        switch (type) {
            case 0:
                keyboard = new FIREKeyboardAllView(context, attrs, defStyleAttr);
                break;
            case 1:
                keyboard = new FIREKeyboardNumberAlphabetView(context, attrs, defStyleAttr);
                break;
            case 2:
                keyboard = new FIREKeyboardNumberPadView(context, attrs, defStyleAttr);
                break;
            case 3:
                keyboard = new FIREKeyboardDecimalPadView(context, attrs, defStyleAttr);
                break;
            case 4:
                keyboard = new FIREKeyboardNumberPadBigView(context, attrs, defStyleAttr);
                break;
            case 5:
                keyboard = new FIREKeyboardNumberABCDView(context, attrs, defStyleAttr);
                break;
        }

        // getIndexCount covers only attributes that have a value, so setBackgroundType runs only
        // when backgroundType is actually given in XML or style. Otherwise the background is left
        // untouched.
        for (int i = 0 ; i < count ; i++ ){
            int attr = a.getIndex(i);
            if( attr == R.styleable.FIREKeyboardView_fire_keyboard_backgroundType ) {
                int backgroundType = a.getInt( attr, 0 );
                setBackgroundType( backgroundType );
            }
        }
        // The TypedArray is released here, before addView, and is not read after this point.
        a.recycle();

        addView(keyboard);

    }

    //  根据attrs定义的类型, 切换背景风格
    public void setBackgroundType( int backgroundType ) {
        // Value 0 resolves the transparent drawable and value 1 resolves the gray drawable, both
        // from the current theme. Any other value leaves the background as it is.
        switch( backgroundType ) {
            case 0:
                setBackgroundDrawable( ThemeAttrs.resolveDrawableAttr( getContext(), R.attr.fire_keyboard_background_type_transparent) );
                break;
            case 1:
                setBackgroundDrawable(ThemeAttrs.resolveDrawableAttr(getContext(), R.attr.fire_keyboard_background_type_gray));
                break;
        }
    }

    public FIREAbstractKeyboardView getKeyboard(){
        return keyboard;
    }

}
