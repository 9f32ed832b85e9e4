/*
 * Base for on-screen keyboard views: it inflates a subclass layout, collects its key buttons,
 * styles them from attributes and routes their clicks to a KeyboardInputHandler. The constructor
 * runs initView, which calls the subclass hooks getInflate, initButtons, createInputHandler and
 * setTypedArray in a fixed order. The public setters all delegate to the handler, which holds the
 * target TextView, the listener and the length limit.
 */
package com.elnolin.lib.ui.widget.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.lib.ui.R;
import com.elnolin.lib.ui.util.ThemeAttrs;
import com.elnolin.lib.ui.widget.keyboard.input.KeyboardInputHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class  FIREAbstractKeyboardView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Filled by initButtons; styling and click binding walk every entry, so each entry must be a
	 * non-null Button.
	 */
	protected List<Button> buttons = new ArrayList<>();

	//默认的输入接口
	protected KeyboardInputHandler inputHandler;

	public FIREAbstractKeyboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Runs before any subclass constructor body or subclass field initializer, so overridden
		// hooks must not depend on subclass fields.
		initView(context, attrs, defStyleAttr);
	}

	/**
	 * Order matters. The layout must be inflated before initButtons can find views. The buttons
	 * must exist before setBackgroundItemType styles them. The handler must exist before
	 * setInputDigits and setTypedArray use it.
	 */
	protected void initView(Context context, AttributeSet attrs, int defStyleAttr) {
		//加载布局
		LayoutInflater.from(context).inflate(getInflate(), this, true);
		//初始化布局中的控件
		initButtons();

		//获取属性值
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FIREKeyboardView, defStyleAttr, 0);

		//创建不同的输入的处理者
		createInputHandler(ta);

		//item的样式
		setBackgroundItemType(ta.getInt(R.styleable.FIREKeyboardView_fire_keyboard_item_type, 0));

		//最大输入位数
		setInputDigits(ta.getInt(R.styleable.FIREKeyboardView_fire_keyboard_input_digits, 0));

		// Subclass hook called while the TypedArray is still valid; it must not keep ta, because
		// it is recycled next.
		setTypedArray(ta);
		
		ta.recycle();

		//item的监听
		bindListeners();
	}

	protected void createInputHandler(TypedArray ta){
		// Default handler; subclasses may override this to choose another one based on attributes.
		inputHandler = new KeyboardInputHandler();
	}

	protected abstract  void initButtons();

	protected abstract int getInflate();

	/**
	 * 设置TypedArray属性
	 * @param ta
	 */
	protected void setTypedArray(TypedArray ta){

	}

	/**
	 * Types 0, 1 and 2 each pick a background, a text color and a backspace icon; any other value
	 * changes nothing.
	 */
	public void setBackgroundItemType(int type) {
		switch (type){
			case 0:
				applyItemStyle(R.attr.fire_keyboard_item_type_flat_white, R.color.fire_txt_color_white, R.attr.fire_keyboard_backspace_icon_white);
				break;
			case 1:
				applyItemStyle(R.attr.fire_keyboard_item_type_flat_black, R.color.fire_txt_color_black, R.attr.fire_keyboard_backspace_icon_black);
				break;
			case 2:
				applyItemStyle(R.attr.fire_keyboard_item_type_button_white, R.color.fire_txt_color_black, R.attr.fire_keyboard_backspace_icon_black);
				break;
		}

	}

	private void applyItemStyle(int btnStyle, int txtColor, int backspaceStyle) {
		if (buttons == null || buttons.isEmpty()) {
			return;
		}

		for (int i = 0; i < buttons.size(); i++) {
			Button btn = buttons.get(i);
			btn.setBackgroundDrawable(ThemeAttrs.resolveDrawableAttr(getContext(), btnStyle));
			btn.setTextColor(getContext().getResources().getColor(txtColor));
		}

		// The backspace icon is looked up as img_backspace and is skipped if the layout has no
		// such view.
		View v = findViewById(R.id.img_backspace);
		if (v != null) {
			v.setBackgroundDrawable(ThemeAttrs.resolveDrawableAttr(getContext(), backspaceStyle));
		}

	}

	private void bindListeners() {
		if (buttons == null || buttons.isEmpty()) {
			return;
		}

		for (int i = 0; i < buttons.size(); i++) {
			Button btn = buttons.get(i);
			btn.setOnClickListener(this);
		}

		// Only btn_backspace gets a long-click listener, and a long press on it asks the handler
		// to clear.
		View btnBackspace = findViewById(R.id.btn_backspace);
		if (btnBackspace != null) {
			btnBackspace.setOnLongClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Default route for any key that a subclass onClick does not intercept.
		inputHandler.onKeyClick(v);
	}

	@Override
	public boolean onLongClick(View v) {
		// The handler's return value tells Android whether the long press was consumed.
		return inputHandler.onClearClick(v);
	}


	public void setHasClicked(boolean clicked) {
		inputHandler.setHasInput(clicked);
	}

	public TextView getInvokeItem() {
		return inputHandler.getTextView();
	}

	/**
	 * Sets the TextView the handler writes into; getInvokeItem returns the same one.
	 */
	public void setInvokeItem(TextView textView) {
		inputHandler.setTextView(textView);
	}

	public void setKeyboardListener(KeyboardListener listener) {
		inputHandler.setListener(listener);
	}

	public void setInputDigits(int digits) {
		// initView passes the attribute value here, which defaults to 0.
		inputHandler.setMaxLength(digits);
	}



}
