/*
 * Adds decimal input rules and an optional numeric ceiling on top of KeyboardInputHandler's append
 * flow. A second dot is ignored, and a leading dot becomes "0.". computeText rejects a key whose
 * result would exceed maxValue or fail to parse, keeping the previous text instead.
 */
package com.elnolin.lib.ui.widget.keyboard.input;

import android.text.TextUtils;

/**
 * 小数键盘
 */
public class DecimalInputHandler extends KeyboardInputHandler {
    /**
     * A value of -1 turns the ceiling check off entirely.
     */
    protected int maxValue = -1;   //最大值

    @Override
    protected void append(String value) {
        if (textView == null) {
            return;
        }
        if ("clear".equals(value)) {
            textView.setText("");
        } else {
            if (hasInput) {
                String text = textView.getText().toString();
                // Reaching maxLength restarts the entry: with maxLength 4, text "12.5" followed by
                // key "3" becomes "3".
                if (maxLength > 0 && text.length() >= maxLength) {
                    text = "";
                }
                if (".".equals(value)){
                    // Setting value to "" makes the dot key leave the text as it is, for example
                    // "1.5" stays "1.5".
                    if (text.contains(".")){
                        value = "";
                    }else{
                        // A dot on empty text, including text just reset by maxLength, produces
                        // "0.".
                        if (text == null || TextUtils.isEmpty(text)) {
                            text = "0";
                        }
                    }
                }
                text = computeText(text, value);
                textView.setText(text);
            } else {
                // The first key replaces any existing text instead of appending to it.
                hasInput = true;
                // A dot as the first key gives "0.". Like later keys, it is checked against maxValue.
                if ( ".".equals(value)){
                    value = "0.";
                }
                textView.setText(computeText("", value));
            }
        }
        // The listener is notified even when the text did not change, such as a rejected key or an
        // ignored dot.
        if (listener != null) {
            listener.onTextChanged();
        }
    }

    /**
     * A lone "." skips the check, since "12." parses fine anyway. With a dot the value is parsed
     * as a double, otherwise as an int. For example, with maxValue 100, "10"+"0" gives "100" and
     * is kept, while "100"+"0" gives 1000 and returns "100". Digits that overflow int throw an
     * exception, and old is returned.
     */
    private String computeText(String old , String value ){
        String newStr = old + value;
        if ( maxValue > -1 && !".".equals(value)) {
            try {
                if ( newStr.contains(".") ) {
                    if ( Double.parseDouble(newStr) > maxValue ) { //大于最大值时返回原始值
                        return old;
                    }
                } else {
                    if ( Integer.parseInt(newStr) > maxValue ) {
                        return old;
                    }
                }
            } catch ( Exception exception ) {
                return old;
            }
        }
        return newStr;
    }

    /**
     * 设置最大值, -1表示不限制, 默认为-1
     */
    public void setMaxValue( int maxValue ) {
        // No range check is made, and 0 is a valid ceiling that allows only zero values.
        this.maxValue = maxValue;
    }
}
