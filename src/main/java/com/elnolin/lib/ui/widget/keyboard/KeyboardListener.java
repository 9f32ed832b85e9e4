package com.elnolin.lib.ui.widget.keyboard;

/**
 * 键盘的输入监听器
 */
public interface KeyboardListener {

    /**
     * 文字更改回调
     */
    void onTextChanged();

    /**
     * 确定键回调
     */
    void onConfirm();

}
