/*
 * Applies keyboard keys to a target TextView and reports changes to a KeyboardListener. Key clicks
 * pass the button's String tag to append. append uses hasInput to decide between replacing and
 * extending the text, and maxLength to restart a full entry. Backspace and confirm are separate
 * entry points. setTextView must be called first, because append and onBackspaceClick do nothing
 * while textView is null.
 */
package com.elnolin.lib.ui.widget.keyboard.input;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnolin.lib.ui.widget.keyboard.KeyboardListener;

/**
 * 虚拟键盘的输入控制器
 */
public class KeyboardInputHandler {
    protected KeyboardListener listener;
    protected TextView textView;
    /**
     * While false, the next key replaces the current text. The first key sets it to true.
     */
    protected boolean hasInput = false;
    /**
     * Zero or a negative value means there is no length limit.
     */
    protected int maxLength = 0;

    public void onKeyClick(View view) {
        // A key's input value is its tag, which must be a String. The tag "clear" empties the
        // text.
        Button btn = (Button) view;
        append((String) btn.getTag());
    }

    /**
     * 清空键的默认实现
     */
    public boolean onClearClick(View view) {
        textView.setText("");
        // Always returns true, and does not notify the listener.
        return true;
    }

    public void onAtClick(View view) {
        append("@");
    }

    public void onBackspaceClick(View view) {
        if (textView == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(textView.getText().toString());
        // On empty text, nothing changes and the listener is not called.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
            textView.setText(builder.toString());
            if (listener != null) {
                listener.onTextChanged();
            }
        }
    }

    public void onConfirmClick(View view) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    protected void append(String value) {
        if (textView == null) {
            return;
        }
        if ("clear".equals(value)) {
            textView.setText("");
        } else {
            if (hasInput) {
                String text = textView.getText().toString();
                // With maxLength 6, text "123456" followed by key "7" becomes "7", not "1234567".
                if (maxLength > 0 && text.length() >= maxLength) {
                    text = "";
                }
                textView.setText(text + value);
            } else {
                // The first key after construction, or after setHasInput(false), overwrites preset
                // text.
                hasInput = true;
                textView.setText(value);
            }
        }
        if (listener != null) {
            listener.onTextChanged();
        }
    }

    /**
     * Passing false makes the next key replace the current text, for example to overwrite a
     * default value shown in the TextView.
     */
    public void setHasInput(boolean hasInput) {
        this.hasInput = hasInput;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
