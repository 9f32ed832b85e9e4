/*
 * Overlay that shows a title and a message in a view attached to the given container, then hides
 * it after 1.5 seconds. The view is inflated and added once, in the constructor, and showMessage
 * only changes its text and visibility. The hide timer is posted with this popup as its token, so
 * each new message cancels the pending hide of the previous one.
 */
package com.elnolin.eatery.installer.view;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnolin.eatery.installer.R;

public class InfoPopup {

    private Activity activity;

    private LayoutInflater inflater;

    private ViewGroup container;

    /* views */
    private View popupView;
    private TextView titleText;
    private TextView messageText;

    private Handler handler;

    public InfoPopup(Activity activity, LayoutInflater inflater, ViewGroup container, Handler handler) {
        this.activity = activity;
        this.inflater = inflater;
        this.container = container;

        this.handler = handler;

        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Inflated without a parent and then added by hand. The view stays in the container for
        // the popup's whole life and is only shown or hidden.
        this.popupView = this.inflater.inflate(R.layout.info_popup, null);
        this.container.addView(popupView);

        this.titleText = this.popupView.findViewById(R.id.txt_title);
        this.messageText = this.popupView.findViewById(R.id.txt_msg);
    }

    /**
     * View changes go through runOnUiThread, so this can be called from any thread. A new message
     * cancels the earlier hide timer, so each message stays its full 1.5 seconds.
     */
    private void displayMessage(final String title, final String message) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleText.setText(title);
                messageText.setText(message);

                popupView.bringToFront();
                popupView.setVisibility(View.VISIBLE);
            }
        });

        handler.removeCallbacksAndMessages(this);
        // Using this as the token means removeCallbacksAndMessages(this) cancels only this popup's
        // timer, not other work on the shared handler.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                popupView.setVisibility(View.INVISIBLE);
            }
        }, this, SystemClock.uptimeMillis() + 1500);
    }

    public void showMessage(String title, String message) {
        displayMessage(title, message);
    }
}
