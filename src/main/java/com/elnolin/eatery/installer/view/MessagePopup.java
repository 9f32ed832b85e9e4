/*
 * Shows an update prompt: the msg_popup layout is inflated and added to the container once at
 * construction, then show fills its five text views and raises it above sibling views. Only the
 * cancel button is wired here, to hide the popup; callers attach their own handler to the button
 * from getConfirmButton.
 */
package com.elnolin.eatery.installer.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnolin.eatery.installer.R;

public class MessagePopup implements View.OnClickListener {

    private LayoutInflater inflater;
    private FrameLayout container;

    private View rootView;
    private TextView titleText;
    private TextView messageText;
    private TextView versionTitleText;
    private TextView newVersionText;
    private TextView updateTitleText;
    private Button cancelButton;
    private Button confirmButton;

    public MessagePopup(LayoutInflater inflater, FrameLayout container) {
        this.container = container;
        this.inflater = inflater;
        this.rootView = this.inflater.inflate(R.layout.msg_popup, null);
        this.container.addView(this.rootView);
        this.titleText = this.rootView.findViewById(R.id.txt_title);
        this.messageText = this.rootView.findViewById(R.id.txt_msg);
        this.versionTitleText = this.rootView.findViewById(R.id.txt_version_title);
        this.newVersionText = this.rootView.findViewById(R.id.txt_new_version);
        this.updateTitleText = this.rootView.findViewById(R.id.txt_update_title);
        this.cancelButton = this.rootView.findViewById(R.id.btn_cancel);
        this.confirmButton = this.rootView.findViewById(R.id.btn_confirm);

        this.bindListeners();
    }

    private void bindListeners(){
        this.cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered with this listener, so the cast always holds.
        Button btn = (Button) v;
        if(btn == this.cancelButton){
            this.hide();
        }
    }

    public Button getConfirmButton() {
        return confirmButton;
    }
    public Button getCancelButton() {
        return cancelButton;
    }

    /**
     * Sets view text and visibility directly rather than posting it, so it must be called on the
     * UI thread.
     */
    public void show(String title, String message, String versionTitle, String newVersion, String updateTitle) {
        this.titleText.setText(title);
        this.messageText.setText(message);
        this.versionTitleText.setText(versionTitle);
        this.newVersionText.setText(newVersion);
        this.updateTitleText.setText(updateTitle);
        // In a FrameLayout later children draw on top, so this keeps the popup over views added
        // after it.
        this.rootView.bringToFront();
        this.rootView.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also frees the button's space, and no method here makes it visible again.
     */
    public void hideCancelButton(){
        this.cancelButton.setVisibility(View.GONE);
    }

    public void hide(){
        this.rootView.setVisibility(View.INVISIBLE);
    }

}
